/*
 * Maps a zip file path to a random numeric id and back.
 */
package com.el.edp.sfs.support.service;

import java.nio.file.Path;
import java.util.Optional;

public interface EdpSfsPackIdService {

  long generatePackId(Path zipFile);

  Optional<String> getPackFile(long packId);

}
