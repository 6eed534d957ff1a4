/*
 * Exercises the simple file store end to end over HTTP. An admin session asks the client side for
 * a signed token (tokenInfo plus tokenSign) naming a repository, a class and optionally a key, and
 * that query string on its own authorizes the server calls for repository info, upload, listing,
 * download and removal. Uploads made without a key land in a temporary directory, which the
 * client's commit call assigns to a key; move, pack and remove then work on keyed directories.
 * Logging out clears the temporary items that were never committed, both their rows and their
 * directory on disk.
 */
package com.el.edp.sfs;

import static org.assertj.core.api.Assertions.assertThat;

import com.el.app.EdpAppTests;
import com.el.core.web.OpResult;
import com.el.edp.sfs.api.java.EdpSfsToken;
import com.el.edp.sfs.starter.EdpSfsProperties;
import com.el.edp.util.EdpIOUtil;
import com.el.edp.web.EdpWebClientProperties;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.embedded.LocalServerPort;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * The application as SFS client (/eds/app/sfs, EdpAppSfsClientApi) and server (/eds/api/sfs). The server endpoint
 * and the internal endpoint (bound before the random port is known) are pointed at this application's port.
 */
public class EdpSfsApiTest extends EdpAppTests {

    private static final String SFS = "/eds/api/sfs";
    private static final String APP = "/eds/app/sfs";


    @Autowired
    private EdpSfsProperties sfsProperties;

    @Autowired
    private EdpWebClientProperties webClientProperties;

    @LocalServerPort
    private int port;

    @Before
    public void pointEndpointsAtThisApplication() {
        sfsProperties.setServerEndpoint("http://127.0.0.1:" + port);
        webClientProperties.setInternalEndpoint("http://127.0.0.1:" + port);
    }

    /** tokenInfo and tokenSign as a query string, from the client's token endpoint. */
    private String token(HttpHeaders session, String query) {
        // The token endpoint answers a JSON object, and its two fields are joined back into a
        // query string, so the result can follow "?" on any server URL.
        final Map<?, ?> token = rest.exchange(APP + "/token?" + query, HttpMethod.GET, with(session, null), Map.class).getBody();
        return "tokenInfo=" + token.get("tokenInfo") + "&tokenSign=" + token.get("tokenSign");
    }

    /** A multipart upload of one file in field "file", its name in raw UTF-8 as browsers send it. */
    private ResponseEntity<String> upload(String token, String name, String mime, byte[] content) throws Exception {
        // The multipart body is written by hand with the fixed boundary "B", so the filename goes
        // out as raw UTF-8 bytes rather than in an encoded form; the content type set below must
        // name the same boundary.
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\nContent-Type: "
            + mime + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(content);
        body.write("\r\n--B--\r\n".getBytes(StandardCharsets.UTF_8));
        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.parseMediaType("multipart/form-data; boundary=B"));
        // The token travels in the query string, and the request sends no session headers.
        return rest.postForEntity(SFS + "/upload?" + token, new HttpEntity<>(body.toByteArray(), headers), String.class);
    }

    private List<Map<String, Object>> items(String token) {
        // Listing passes no entity at all, so the token alone authorizes it.
        return rest.exchange(SFS + "/items?" + token, HttpMethod.GET, null,
            new ParameterizedTypeReference<List<Map<String, Object>>>() { }).getBody();
    }

    private ResponseEntity<String> post(HttpHeaders session, String path) {
        return rest.exchange(path, HttpMethod.POST, with(session, null), String.class);
    }

    private static String code(ResponseEntity<?> res) {
        return OpResult.getResultCode(res);
    }

    /**
     * ImageIO writes a blank RGB image of the requested size, which is enough for the server's
     * dimension checks and for scaling.
     */
    private static byte[] png(int w, int h) throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void grantAnswersForTheClientTenantOnly() {
        final HttpHeaders admin = admin();
        // A unique key gives each run its own directory. Without tenantId the token stays in the
        // session's tenant, and both sides accept it.
        final String own = token(admin, "repo=doc&cls=g&key=" + unique(""));
        assertThat(rest.getForEntity(APP + "/grant?" + own, String.class).getStatusCode()).isEqualTo(HttpStatus.OK);
        // Repository info is answered, but without repoKey.
        assertThat(rest.getForEntity(SFS + "/repo?" + own, Map.class).getBody())
            .containsEntry("code", "doc").containsEntry("type", "any").doesNotContainKey("repoKey");

        // Naming tenant 2 makes the token foreign: the client grant answers 400 and the server
        // reports NG_GRANT.
        final String foreign = token(admin, "repo=doc&cls=g&key=k&tenantId=2");
        assertThat(rest.getForEntity(APP + "/grant?" + foreign, String.class).getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(code(rest.getForEntity(SFS + "/repo?" + foreign, String.class))).isEqualTo("NG_GRANT");

        // Only the signature is replaced, with a random value, and tokenInfo is kept; both sides
        // must still refuse, which shows the grant depends on the signature and not just on the
        // info.
        final String forged = own.substring(0, own.indexOf("&tokenSign=")) + "&tokenSign=" + unique("");
        assertThat(rest.getForEntity(APP + "/grant?" + forged, String.class).getStatusCode().is2xxSuccessful()).isFalse();
        assertThat(code(rest.getForEntity(SFS + "/items?" + forged, String.class))).isEqualTo("NG_GRANT");
    }

    @Test
    public void uploadListDownloadAndRemoveAnItem() throws Exception {
        final String token = token(admin(), "repo=doc&cls=u&key=" + unique(""));
        final byte[] content = "hello sfs".getBytes(StandardCharsets.UTF_8);
        // The name mixes non-ASCII text with a space, to test that a raw UTF-8 multipart name
        // survives into the listing and the download headers.
        final ResponseEntity<String> up = upload(token, "说明 a.txt", "text/plain", content);
        assertThat(up.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(code(up)).isEqualTo("OK");
        // the same content again into the same directory keeps one record
        assertThat(code(upload(token, "说明 a.txt", "text/plain", content))).isEqualTo("OK");

        final List<Map<String, Object>> items = items(token);
        assertThat(items).hasSize(1);
        // itemSize is the 9 bytes of "hello sfs", and neither storage path is exposed to the
        // client.
        assertThat(items.get(0)).containsEntry("itemName", "说明 a.txt").containsEntry("itemSize", content.length)
            .doesNotContainKeys("rootPath", "itemPath");
        // The item hash addresses the item in the download and removal calls below.
        final String hash = (String) items.get(0).get("itemHash");

        final ResponseEntity<byte[]> item = rest.getForEntity(SFS + "/item?" + token + "&hash=" + hash, byte[].class);
        assertThat(item.getBody()).isEqualTo(content);
        assertThat(item.getHeaders().getContentType().toString()).startsWith("text/plain");
        // The download names the file in the filename* form, percent-encoded as UTF-8, with the
        // space written as %20.
        assertThat(item.getHeaders().getFirst(HttpHeaders.CONTENT_DISPOSITION))
            .isEqualTo("attachment; filename*=UTF-8''%E8%AF%B4%E6%98%8E%20a.txt");

        // A POST to /item/x removes the item; afterwards the listing is empty and the download
        // answers 404.
        assertThat(code(rest.postForEntity(SFS + "/item/x?" + token + "&hash=" + hash, null, String.class))).isEqualTo("OK");
        assertThat(items(token)).isEmpty();
        assertThat(rest.getForEntity(SFS + "/item?" + token + "&hash=" + hash, String.class).getStatusCode())
            .isEqualTo(HttpStatus.NOT_FOUND);
    }

    @Test
    public void imageRepositoryChecksAndScales() throws Exception {
        final String token = token(admin(), "repo=img&cls=i&key=" + unique(""));
        // The img repository refuses a non-image type, then an 8-pixel width and a 9000-pixel
        // height, each with its own code, and none of these refused uploads leaves an item.
        assertThat(code(upload(token, "a.txt", "text/plain", new byte[]{1}))).isEqualTo("NG_ITEM_TYPE");
        assertThat(code(upload(token, "small.png", "image/png", png(8, 100)))).isEqualTo("NG_IMG_WIDTH");
        assertThat(code(upload(token, "tall.png", "image/png", png(100, 9000)))).isEqualTo("NG_IMG_HEIGHT");
        assertThat(items(token)).isEmpty();

        // An image of 400 by 100 passes both dimension checks.
        final byte[] image = png(400, 100);
        assertThat(code(upload(token, "wide.png", "image/png", image))).isEqualTo("OK");
        final String hash = (String) items(token).get(0).get("itemHash");
        // The suffix _w200 asks for a scaled variant. Scaling the width from 400 to 200 keeps the
        // aspect ratio, so the height goes from 100 to 50.
        final ResponseEntity<byte[]> scaled = rest.getForEntity(SFS + "/item?" + token + "&hash=" + hash + "&suffix=_w200", byte[].class);
        final BufferedImage img = ImageIO.read(new ByteArrayInputStream(scaled.getBody()));
        assertThat(img.getWidth()).isEqualTo(200);
        assertThat(img.getHeight()).isEqualTo(50);
        // Content-Length matches the scaled bytes and differs from the uploaded size, so a new
        // image is served rather than the original.
        assertThat(scaled.getHeaders().getContentLength()).isEqualTo(scaled.getBody().length).isNotEqualTo(image.length);
    }

    @Test
    public void commitMovePackAndRemoveThroughTheClient() throws Exception {
        final HttpHeaders admin = admin();
        // A class of "c" plus eight unique characters keeps this test's directories apart from
        // those of other tests.
        final String cls = "c" + unique("").substring(0, 8);
        final String key = unique("");
        final String key2 = unique("");
        // base holds %s for the action name and ends with "key=", so String.format(base, "commit")
        // + key yields the commit URL for this class and key.
        final String base = APP + "/%s?repo=doc&cls=" + cls + "&key=";
        // This upload token has no key, so the file goes to the temporary directory that the
        // commit then assigns to key.
        assertThat(code(upload(token(admin, "repo=doc&cls=" + cls), "a.txt", "text/plain", "A".getBytes()))).isEqualTo("OK");

        final ResponseEntity<String> commit = post(admin, String.format(base, "commit") + key);
        assertThat(commit.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(code(commit)).isEqualTo("OK");
        assertThat(items(token(admin, "repo=doc&cls=" + cls + "&key=" + key))).extracting("itemName").containsExactly("a.txt");

        // Move empties key into key2, so the listing for key is empty; a second identical move
        // finds no source directory and answers NG_REPO_NO_DIR.
        assertThat(code(post(admin, String.format(base, "move") + key + "&toKey=" + key2))).isEqualTo("OK");
        assertThat(items(token(admin, "repo=doc&cls=" + cls + "&key=" + key))).isEmpty();
        assertThat(code(post(admin, String.format(base, "move") + key + "&toKey=" + key2))).isEqualTo("NG_REPO_NO_DIR");

        // pack answers a numeric pack id as its body. The download takes that id, and n sets the
        // archive name, which comes back percent-encoded in filename*.
        final String packId = post(admin, String.format(base, "pack") + key2).getBody();
        final ResponseEntity<byte[]> pack = rest.getForEntity(SFS + "/pack?id=" + packId + "&n=包.zip", byte[].class);
        assertThat(pack.getHeaders().getFirst(HttpHeaders.CONTENT_DISPOSITION)).isEqualTo("attachment; filename*=UTF-8''%E5%8C%85.zip");
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(pack.getBody()))) {
            assertThat(zip.getNextEntry().getName()).isEqualTo("a.txt");
        }
        // The id after this pack's id has no pack, so the download answers 404.
        assertThat(rest.getForEntity(SFS + "/pack?id=" + (Long.parseLong(packId) + 1), String.class).getStatusCode())
            .isEqualTo(HttpStatus.NOT_FOUND);

        assertThat(code(post(admin, String.format(base, "remove") + key2))).isEqualTo("OK");
        assertThat(items(token(admin, "repo=doc&cls=" + cls + "&key=" + key2))).isEmpty();
    }

    /**
     * Commits into the same key twice. The first commit moves a.txt in; b.txt then goes to the
     * temporary directory, and the result of the second commit is ignored. Whatever that commit
     * answers, the kept directory must still serve A.
     */
    @Test
    public void failedCommitIntoACommittedDirectoryKeepsItsFiles() throws Exception {
        final HttpHeaders admin = admin();
        final String cls = "k" + unique("").substring(0, 8), key = unique("");
        final String temp = token(admin, "repo=doc&cls=" + cls), kept = token(admin, "repo=doc&cls=" + cls + "&key=" + key);
        final String commit = APP + "/commit?repo=doc&cls=" + cls + "&key=" + key;
        assertThat(code(upload(temp, "a.txt", "text/plain", "A".getBytes()))).isEqualTo("OK");
        assertThat(code(post(admin, commit))).isEqualTo("OK");
        assertThat(code(upload(temp, "b.txt", "text/plain", "B".getBytes()))).isEqualTo("OK");
        post(admin, commit);
        // The first listed item of the kept directory is read back and must be the committed A.
        final String hash = (String) items(kept).get(0).get("itemHash");
        assertThat(rest.getForEntity(SFS + "/item?" + kept + "&hash=" + hash, byte[].class).getBody()).isEqualTo("A".getBytes());
    }

    @Test
    public void sessionEndRemovesUncommittedTempItems() throws Exception {
        final HttpHeaders admin = admin();
        final String cls = "t" + unique("").substring(0, 8);
        final String token = token(admin, "repo=doc&cls=" + cls);
        assertThat(code(upload(token, "t.txt", "text/plain", "T".getBytes()))).isEqualTo("OK");
        final String count = "select count(*) from PS_SFS_ITEM where CLS_PATH = ? and TEMP_ITEM = 1";
        assertThat(jdbc.queryForObject(count, Integer.class, cls)).isEqualTo(1);

        post(admin, "/sec/logout");
        // Logout ends the session, but the cleanup may finish after the call returns, so the count
        // is polled every 200 ms up to 50 times, about 10 seconds.
        for (int i = 0; i < 50 && jdbc.queryForObject(count, Integer.class, cls) > 0; i++) {
            Thread.sleep(200);
        }
        assertThat(jdbc.queryForObject(count, Integer.class, cls)).isZero();
        assertThat(items(token)).isEmpty();
        // "tokenInfo=" has 10 characters, so this substring is the tokenInfo value up to the first
        // '&'. Once deserialized, the data key of its first location names the temporary
        // directory, which must be gone from disk.
        final String tempKey = EdpIOUtil.deserializeForUrl(token.substring(10, token.indexOf('&')), EdpSfsToken.class)
            .getLocations().get(0).getDataKey();
        assertThat(Paths.get(sfsProperties.getTempRootPath(), tempKey)).doesNotExist();
    }
}
