/*
 * Lists the remote file-server operation paths; each operation's path appends a segment to
 * BASE_PATH's url, e.g. SFS_PACK is "/eds/api/sfs/pack".
 */
package com.el.edp.sfs.support.service.client;

import lombok.Getter;

/**
 * 服务器端 REST 操作 API 列表。
 */
@Getter
public enum EdpSfsServerApis {

    BASE_PATH("/eds/api/sfs"),

    SFS_COMMIT(BASE_PATH.url + "/commit"),
    SFS_MOVE(BASE_PATH.url + "/move"),
    SFS_REMOVE(BASE_PATH.url + "/remove"),
    SFS_PACK(BASE_PATH.url + "/pack"),
    ;


    private final String url;

    EdpSfsServerApis(String url) {
        this.url = url;
    }
}
