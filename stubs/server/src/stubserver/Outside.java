/*
 * Stand-in for outside services the app calls by URL (not part of the app), served by the
 * back-end stand-in: /ai replaces the AI cloud (OAuth token, ID-card and driving-licence OCR,
 * face match), /wx replaces the WeChat web API (sns/oauth2/access_token, sns/userinfo), /share
 * replaces the share-image service (pushflow/generatecodeshare). Also draws the PNGs it serves.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.StubServer.Req;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static stubserver.Backend.obj;
import static stubserver.Backend.s;

final class Outside {
    private final StubServer server;
    private final Map<String, Long> aiTokens = new HashMap<>();
    private final Map<String, String> wxTokens = new HashMap<>();

    Outside(StubServer server) { this.server = server; }

    synchronized JsonElement handle(Req r) throws Exception {
        switch (r.path) {
            case "/ai/oauth/2.0/token": return aiToken(r);
            case "/ai/rest/2.0/ocr/v1/idcard": return ocr(r, r.p("id_card_side").equals("back")
                    ? new String[]{"签发日期", "失效日期", "签发机关"} : new String[]{"住址", "公民身份号码", "姓名", "性别", "民族", "出生"});
            case "/ai/rest/2.0/ocr/v1/driving_license": return ocr(r, new String[]{"证号", "姓名", "性别", "初次领证日期", "有效期限", "至", "准驾车型"});
            case "/ai/rest/2.0/face/v3/match": return faceMatch(r);
            case "/wx/sns/oauth2/access_token": return wxToken(r);
            case "/wx/sns/userinfo": return wxUser(r);
            case "/share/pushflow/generatecodeshare": return shareImage(r);
            default: return null;
        }
    }

    private JsonObject aiToken(Req r) {
        if (!r.p("grant_type").equals("client_credentials")) {
            return obj("error", "unsupported_grant_type", "error_description", "unsupported grant type");
        }
        // Any non-empty client_id and client_secret pass here, whereas the real AI cloud grants a
        // token only for a registered key pair.
        if (r.p("client_id").isEmpty() || r.p("client_secret").isEmpty()) {
            return obj("error", "invalid_client", "error_description", "unknown client id");
        }
        String token = "24." + UUID.randomUUID().toString().replace("-", "");
        aiTokens.put(token, System.currentTimeMillis() + 2_592_000_000L);
        JsonObject o = obj("access_token", token, "scope", "brain_all_scope", "session_key", UUID.randomUUID().toString());
        o.addProperty("expires_in", 2592000);
        return o;
    }

    private JsonObject aiError(Req r) {
        Long until = aiTokens.get(r.p("access_token"));
        if (until == null || until < System.currentTimeMillis()) return err(110, "Access token invalid or no longer valid");
        return null;
    }

    private static JsonObject err(int code, String msg) {
        JsonObject o = obj("error_msg", msg);
        o.addProperty("error_code", code);
        return o;
    }

    /** Answers in the OCR shape with every field's words left empty: nothing reads the image. */
    private JsonObject ocr(Req r, String[] fields) {
        JsonObject e = aiError(r);
        if (e != null) return e;
        if (r.p("image").isEmpty()) return err(216101, "param image not exist");
        JsonObject words = new JsonObject();
        for (String f : fields) words.add(f, obj("words", ""));
        JsonObject o = obj("words_result", words, "image_status", "normal");
        o.addProperty("words_result_num", fields.length);
        o.addProperty("log_id", System.nanoTime());
        return o;
    }

    /** Two images (BASE64, or a URL of a file this server stores): the same bytes score 100, else 0. */
    private JsonObject faceMatch(Req r) {
        JsonObject e = aiError(r);
        if (e != null) return e;
        if (r.json == null || !r.json.isJsonArray() || r.json.getAsJsonArray().size() != 2) return err(222001, "param[image] format error");
        byte[][] images = new byte[2][];
        for (int i = 0; i < 2; i++) {
            JsonObject img = r.json.getAsJsonArray().get(i).getAsJsonObject();
            String type = s(img, "image_type"), value = s(img, "image");
            if (type.equals("BASE64")) {
                try {
                    images[i] = Base64.getMimeDecoder().decode(value);
                } catch (IllegalArgumentException ex) {
                    return err(222203, "image check fail");
                }
            } else if (type.equals("URL")) {
                String name = StubServer.fileName(value);
                images[i] = name == null ? null : server.files.get(name);
                if (images[i] == null) return err(222204, "image_url_download_fail");
            } else {
                return err(222002, "param[image_type] format error");
            }
            if (images[i].length == 0) return err(222202, "pic not has face");
        }
        JsonObject result = new JsonObject();
        result.addProperty("score", Arrays.equals(images[0], images[1]) ? 100.0 : 0.0);
        JsonObject o = err(0, "SUCCESS");
        o.add("result", result);
        return o;
    }

    /** The openid follows from appid and code, so the same WeChat user comes back for the same code. */
    private JsonObject wxToken(Req r) throws Exception {
        if (r.p("code").isEmpty() || !r.p("grant_type").equals("authorization_code")) return wxErr(40029, "invalid code");
        if (r.p("appid").isEmpty() || r.p("secret").isEmpty()) return wxErr(40013, "invalid appid");
        // The openid is a hash of appid and code, so every new code gives a different user, and
        // the same code can be exchanged again and again; WeChat accepts each code once and
        // returns the same openid for one user of one app.
        String openid = "o" + hex(r.p("appid") + ":" + r.p("code")).substring(0, 27);
        String token = UUID.randomUUID().toString().replace("-", "");
        wxTokens.put(token, openid);
        JsonObject o = obj("access_token", token, "refresh_token", UUID.randomUUID().toString().replace("-", ""),
                "openid", openid, "scope", "snsapi_userinfo", "unionid", "u" + openid.substring(1));
        o.addProperty("expires_in", 7200);
        return o;
    }

    private JsonObject wxUser(Req r) {
        // Tokens are kept for the life of the process and never expire here, even though 7200
        // seconds is reported, unlike WeChat, where they lapse.
        String openid = wxTokens.get(r.p("access_token"));
        if (openid == null) return wxErr(40001, "invalid credential, access_token is invalid or not latest");
        if (!openid.equals(r.p("openid"))) return wxErr(40003, "invalid openid");
        String avatar = server.storeFile("wx-" + openid + ".png", png("wx:" + openid, 132));
        // Nickname, sex and region are fixed or made from the openid instead of coming from a real
        // WeChat profile.
        return obj("openid", openid, "nickname", "微信用户" + openid.substring(openid.length() - 4), "sex", "1",
                "province", "浙江", "city", "杭州", "country", "中国", "headimgurl", avatar, "unionid", "u" + openid.substring(1));
    }

    private static JsonObject wxErr(int code, String msg) {
        JsonObject o = obj("errmsg", msg);
        o.addProperty("errcode", code);
        return o;
    }

    /** ShareErweimaReq: draws the driver's share code and answers {code:200, msg:<image url>}. */
    private JsonObject shareImage(Req r) {
        String id = r.p("recommendid");
        if (id.isEmpty() || server.backend.json("drivers", "id", id) == null) return Backend.fail(400, "推荐人不存在");
        String content = r.p("tenantid") + "|" + r.p("gsflag") + "|" + id;
        return Backend.done(server.storeFile("share-" + id + ".png", png("share:" + content, 400)));
    }

    static String hex(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** A square PNG of 21x21 cells drawn from the text's hash (same text, same bytes). */
    static byte[] png(String text, int size) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] bits = md.digest(text.getBytes(StandardCharsets.UTF_8));
            BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, size, size);
            g.setColor(new Color(bits[0] & 0x7f, bits[1] & 0x7f, bits[2] & 0x7f));
            int cell = size / 23;
            for (int i = 0; i < 21 * 21; i++) {
                if (i % 256 == 0 && i > 0) bits = md.digest(bits);
                if ((bits[(i % 256) / 8] >> (i % 8) & 1) == 1) g.fillRect(cell * (1 + i % 21), cell * (1 + i / 21), cell, cell);
            }
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
