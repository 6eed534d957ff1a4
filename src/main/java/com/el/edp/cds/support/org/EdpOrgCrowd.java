/*
 * Holds a set of member codes that belong to one source, plus a code-to-name map that is filled
 * only on request. Instances come from of, grow through join, and get names from resolveNames,
 * which hands the source and the members to EdpNameSourceManager. EdpOrgSourceManager.resolveUsers
 * reads the source and the members to find user ids.
 */
package com.el.edp.cds.support.org;

import com.el.edp.cds.support.cns.EdpNameSourceManager;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.ToString;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

@ApiModel("[EDP-CDS] 一组同源的组织对象")
@Getter
@ToString
public class EdpOrgCrowd {

    private static final Logger log = LoggerFactory.getLogger(EdpOrgCrowd.class);

    /**
     * DEFAULT wraps Collections.emptySet(), which cannot be added to, so join on it throws
     * UnsupportedOperationException; isEmpty on it is true.
     */
    public final static EdpOrgCrowd DEFAULT = of("", Collections.emptySet());

    @ApiModelProperty("组织来源代码")
    @NotNull
    private String source;

    @ApiModelProperty("成员组织代码")
    private Set<String> members;

    @ApiModelProperty("成员名称表")
    private Map<String, String> memberNames;

    public boolean isEmpty() {
        // Empty when source is null or blank, or when there are no members; members must not be
        // null here.
        return StringUtils.isEmpty(source) || members.isEmpty();
    }

    public static EdpOrgCrowd of(String source,
                                 Set<String> members) {
        EdpOrgCrowd crowd = new EdpOrgCrowd();
        crowd.source = source;
        // The set is kept, not copied, so join changes the caller's set, and the caller's later
        // changes show here.
        crowd.members = members;
        return crowd;
    }

    public EdpOrgCrowd join(String member) {
        this.members.add(member);
        return this;
    }

    public void resolveNames(EdpNameSourceManager nameSourceManager) {
        // memberNames stays null until this runs and is replaced on each call.
        this.memberNames = nameSourceManager.resolveNames(source, members);
    }
}
