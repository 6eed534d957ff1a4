/*
 * Validates uploaded files against a repo's limits and stores them on disk under a directory path,
 * returning item records for the caller to save. checkFiles refuses files by size, then type, then
 * image dimensions, throwing EdpOpException codes; createItems does not repeat the size and type
 * checks. createItems stores each file under its content hash and then writes one scaled copy per
 * configured scale, reading the stored file back from disk. Each upload's input stream is opened
 * several times (hash, copy, image reads), so the multipart file must allow repeated
 * getInputStream calls.
 */
package com.el.edp.sfs.support.service;

import com.el.edp.sfs.api.rest.EdpSfsOp;
import com.el.edp.sfs.support.service.model.EdpSfsImgCheck;
import com.el.edp.sfs.support.service.model.EdpSfsImgScale;
import com.el.edp.sfs.support.service.model.EdpSfsRepo;
import com.el.edp.sfs.support.service.model.EdpSfsRepoDir;
import com.el.edp.sfs.support.service.model.EdpSfsRepoItem;
import com.el.edp.util.EdpCipherUtil;
import com.el.edp.util.EdpDecUtil;
import com.el.edp.util.EdpOpException;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

/**
 * Files are named by the MD5 of their content and stored unencrypted; scaled derivatives of an
 * image are stored beside it as {@code <hash><suffix>}.
 */
public class EdpSfsFileServiceImpl implements EdpSfsFileService {
  private static final Logger log = LoggerFactory.getLogger(EdpSfsFileServiceImpl.class);

  @Override
  public EdpSfsRepoItem createFileItem(EdpSfsRepoDir dir, MultipartFile file) throws IOException {
    // The hash comes from a first full read of the stream; equal content always yields the same
    // file name.
    final String hash;
    try (InputStream in = file.getInputStream()) {
      hash = EdpCipherUtil.md5(in);
    }
    final EdpSfsRepoItem item = new EdpSfsRepoItem();
    item.setRootPath(dir.getRootPath());
    item.copyFrom(dir);
    item.setItemHash(hash);
    // Name and content type are the client's values as sent; only checkFiles turns nulls into
    // empty strings, and only for its own matching.
    item.setItemName(file.getOriginalFilename());
    item.setItemMime(file.getContentType());
    item.setItemSize(file.getSize());

    // getDirPath(true) is asked to ensure the directory exists before the copy; the file is named
    // by the hash alone.
    final Path filePath = dir.getDirPath(true).resolve(hash);
    log.trace("[EDP-SFS] STORE item file: {}", filePath);
    try (InputStream in = file.getInputStream()) {
      // REPLACE_EXISTING lets the same content be stored again into a directory without failing,
      // since the bytes are identical.
      Files.copy(in, filePath, StandardCopyOption.REPLACE_EXISTING);
    }
    return item;
  }

  /**
   * An embedded image must be readable as an image, since its scaled derivatives are made from it.
   */
  @Override
  public EdpSfsRepoItem createEmbedItem(EdpSfsRepoDir dir, MultipartFile file) throws IOException {
    // The image is read only so that a non-image is refused with NG_ITEM_TYPE before anything is
    // written; the decoded image is discarded.
    readImage(file);
    return createFileItem(dir, file);
  }

  @Override
  public void checkFiles(EdpSfsRepo repo, MultipartFile[] files) {
    for (MultipartFile file : files) {
      // The first failing file ends the loop with its error, and nothing is stored by this method
      // in any case.
      if (repo.isOversized(file.getSize())) {
        throw new EdpOpException(EdpSfsOp.NG_ITEM_SIZE);
      }
      // Nulls become empty strings and both values are lower-cased before matching, so e.g.
      // IMAGE/PNG and photo.PNG are matched as image/png and photo.png.
      final String contentType = Objects.toString(file.getContentType(), "").toLowerCase();
      final String fileName = Objects.toString(file.getOriginalFilename(), "").toLowerCase();
      if (!repo.matches(contentType, fileName)) {
        throw new EdpOpException(EdpSfsOp.NG_ITEM_TYPE);
      }
      // When a check row exists its limits apply to every file of the repo, so a non-image upload
      // there fails with NG_ITEM_TYPE.
      if (repo.getImgCheck() != null) {
        try {
          checkImage(repo.getImgCheck(), readImage(file));
        } catch (IOException e) {
          log.error("[EDP-SFS] Image read FAILED.", e);
          throw new EdpOpException(EdpSfsOp.NG_IO);
        }
      }
    }
  }

  private static void checkImage(EdpSfsImgCheck check, BufferedImage image) {
    final int width = image.getWidth();
    final int height = image.getHeight();
    if (outOf(width, check.getMinWidth(), check.getMaxWidth())) {
      throw new EdpOpException(EdpSfsOp.NG_IMG_WIDTH);
    }
    if (outOf(height, check.getMinHeight(), check.getMaxHeight())) {
      throw new EdpOpException(EdpSfsOp.NG_IMG_HEIGHT);
    }
    // Ratio in hundredths: a 1920x1080 image gives 192000 / 1080 = 177.78, which rounds to 178.
    final long ratioD2 = EdpDecUtil.divideAndRound(width * EdpDecUtil.D2, height);
    if (outOf(ratioD2, check.getMinRatioD2(), check.getMaxRatioD2())) {
      throw new EdpOpException(EdpSfsOp.NG_IMG_RATIO);
    }
  }

  // A limit of 0 means no limit.
  private static boolean outOf(long value, int min, int max) {
    // Example with min 100 and max 0: a value of 80 is out, 5000 is in; with both limits 0 nothing
    // is out.
    return (min > 0 && value < min) || (max > 0 && value > max);
  }

  /**
   * A file that no image reader understands is refused as of the wrong type.
   */
  private static BufferedImage readImage(MultipartFile file) throws IOException {
    final BufferedImage image;
    try (InputStream in = file.getInputStream()) {
      image = ImageIO.read(in);
    }
    // ImageIO.read gives null rather than throwing when no registered reader recognises the data.
    if (image == null) {
      throw new EdpOpException(EdpSfsOp.NG_ITEM_TYPE);
    }
    return image;
  }

  @Override
  public List<EdpSfsRepoItem> createItems(EdpSfsRepo repo, EdpSfsRepoDir dir, MultipartFile[] files)
      throws IOException {
    final List<EdpSfsRepoItem> items = new ArrayList<>();
    for (MultipartFile file : files) {
      // Scaling comes after the main file is stored, because scaleImage reads the image back from
      // the item's path on disk.
      final EdpSfsRepoItem item = repo.isScalable()
          ? createEmbedItem(dir, file)
          : createFileItem(dir, file);
      for (EdpSfsImgScale scale : repo.getImgScales()) {
        scaleImage(item, scale);
      }
      items.add(item);
    }
    return items;
  }

  /**
   * Scales the item's image to scaleW x scaleH; a size of 0 follows the other side's ratio, and
   * both 0 keep the original size. The derivative keeps the format of the item's content type.
   */
  private static void scaleImage(EdpSfsRepoItem item, EdpSfsImgScale scale) throws IOException {
    final BufferedImage src = ImageIO.read(item.getItemPath().toFile());
    // Example: a 400x300 source with scaleW 200 and scaleH 0 gives rw 0.5 and rh 0, so both sides
    // use 0.5 and the copy is 200x150; with both sizes set, each side keeps its own ratio and the
    // aspect may change.
    final double rw = (double) scale.getScaleW() / src.getWidth();
    final double rh = (double) scale.getScaleH() / src.getHeight();
    // Math.max keeps a very small result from rounding to 0, because BufferedImage refuses a zero
    // width or height.
    final int w = (int) Math.max(1, Math.round(src.getWidth() * (rw > 0 ? rw : rh > 0 ? rh : 1)));
    final int h = (int) Math.max(1, Math.round(src.getHeight() * (rh > 0 ? rh : rw > 0 ? rw : 1)));

    // Sources with alpha get an ARGB target so transparency survives; the others are drawn onto
    // RGB.
    final BufferedImage dst = new BufferedImage(w, h, src.getColorModel().hasAlpha()
        ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
    final Graphics2D g = dst.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    g.drawImage(src, 0, 0, w, h, null);
    // Graphics resources are released before the image is written.
    g.dispose();

    final Path path = item.getItemPath(scale.getSuffix());
    // The format is the MIME subtype, e.g. image/png gives png; when no writer knows it, write
    // returns false and an IOException is thrown.
    final String format = item.getItemMime().substring(item.getItemMime().indexOf('/') + 1);
    log.trace("[EDP-SFS] STORE scaled item file: {}", path);
    if (!ImageIO.write(dst, format, path.toFile())) {
      throw new IOException("[EDP-SFS] No image writer for " + item.getItemMime());
    }
  }

}
