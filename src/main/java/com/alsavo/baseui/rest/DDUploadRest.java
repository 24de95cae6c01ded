/*
 * Builds one multipart/form-data body in memory from local image files and posts it through
 * DDRest.send to upload/images/, with the module as a URL query field.
 */
package com.alsavo.baseui.rest;

import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.base.utils.DDStreamUtil;
import com.android.volley.Request;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;

/**
 * 上传接口：图片以 multipart/form-data 上传，每张图片一个 "file" 部分，返回图片对象数组
 */
public class DDUploadRest {

    /**
     * Separates the parts; the same value must also appear in the Content-Type header sent at the
     * end.
     */
    private static final String BOUNDARY = "----DDUploadBoundary7MA4YWxkTrZu0gW";
    private static DDUploadRest instance;

    public static synchronized DDUploadRest get() {
        if (instance == null) {
            instance = new DDUploadRest();
        }
        return instance;
    }

    /**
     * 上传本地图片
     *
     * @param paths  本地图片路径，为 null 的项跳过
     * @param module 所属模块
     */
    public void uploadImages(List<String> paths, String module, ObjectRCB<JSONArray> orcb) {
        byte[] body;
        String path;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Each file becomes one part with its file name and a content type guessed from its
            // extension, or octet-stream when unknown; an empty list sends only the closing
            // delimiter line.
            for (String p : paths) {
                if (p == null) {
                    continue;
                }
                File file = new File(p);
                String type = URLConnection.guessContentTypeFromName(file.getName());
                out.write(DDRest.bytes("--" + BOUNDARY + "\r\n"
                        + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                        + "Content-Type: " + (type != null ? type : "application/octet-stream") + "\r\n\r\n"));
                DDStreamUtil.copy(new FileInputStream(file), out);
                out.write(DDRest.bytes("\r\n"));
            }
            out.write(DDRest.bytes("--" + BOUNDARY + "--\r\n"));
            body = out.toByteArray();
            // The module is URL-encoded, so spaces or ampersands stay within one value.
            path = "upload/images/?module=" + URLEncoder.encode(module, "UTF-8");
        } catch (IOException e) {
            orcb.onError(new NetCode(-1, "读取图片失败"));
            return;
        }
        DDRest.send(Request.Method.POST, path, "multipart/form-data; boundary=" + BOUNDARY, body, orcb);
    }
}
