/*
 * Uploads one file in blocks and then asks the server to merge them. mergeBlocks reads
 * UploadBlocks one after another from a shared buffered source and posts each with uploadBlock. It
 * collects the returned block ids in file order and finally posts the comma-joined ids. The caller
 * supplies the token, server IP and upload key obtained beforehand, and must close source
 * afterwards. Any failed block stops the whole upload with false.
 */
package com.ximalaya.ting.android.apm.upload;

import android.text.TextUtils;

import com.ximalaya.ting.android.apm.config.ApmUrls;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSource;
import okio.Okio;

import org.json.JSONObject;

final class BlockUploader {
    /**
     * Opened on the file in the constructor and read forward only, by readNextBlock. It is
     * package-visible because this class never closes it.
     */
    final BufferedSource source;
    private String uploadKey;

    /**
     * Server ids of uploaded blocks, appended in upload order so that the merge list matches the
     * byte order of the file.
     */
    private List<String> blockIds = new ArrayList<>();

    BlockUploader(File file, String uploadKey) throws IOException {
        AppMethodBeat.i(5806);
        if (file == null || !file.exists()) {
            IOException iOException = new IOException("file not exist!");
            AppMethodBeat.o(5806);
            throw iOException;
        }
        source = Okio.buffer(Okio.source(file));
        this.uploadKey = uploadKey;
        AppMethodBeat.o(5806);
    }

    /**
     * Returns true only when every block was accepted and the merge reply carries status 200. A
     * null client is replaced by a new default OkHttpClient.
     */
    final boolean mergeBlocks(OkHttpClient client, String aToken, String serverIp){
        AppMethodBeat.i(5807);
        if (client == null) {
            client = new OkHttpClient();
        }
        UploadBlock block;
        // Loops until a block flagged last has been sent. A read error, or a block that still
        // fails after its retries, ends the upload before any merge request.
        do {
            block = readNextBlock();
            if (block == null) {
                AppMethodBeat.o(5807);
                return false;
            }else {
                if (!uploadBlock(block, client, aToken,serverIp)) {
                    AppMethodBeat.o(5807);
                    return false;
                }
            }
        } while (!block.last);

        if (blockIds.isEmpty()) {
            AppMethodBeat.o(5807);
            return false;
        }
        //拼接blockIds
        String param;
        // Example: the ids b1, b2 and b3 become the body "b1,b2,b3", with no trailing comma.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < blockIds.size(); i++) {
            builder.append(blockIds.get(i));
            if (i != blockIds.size() - 1) {
                builder.append(',');
            }
        }
        param = builder.toString();
        if (TextUtils.isEmpty(param)) {
            AppMethodBeat.o(5807);
            return false;
        }

        Request.Builder builder1 = new Request.Builder();
        // Carries the same token, server IP and upload key headers as every block request.
        builder1.addHeader("mermaid-token", aToken);
        builder1.addHeader("x-mermaid-server-ip",serverIp);
        builder1.addHeader("uploadKey", uploadKey);
        builder1.url(ApmUrls.getMergeUploadUrl());
        builder1.method("POST", RequestBody.create(MediaType.parse("text/plain"), param));

        Request request = builder1.build();
        try {
            Response response = client.newCall(request).execute();
            if (response == null) {
                AppMethodBeat.o(5807);
                return false;
            }else {
                String responseBody = response.body().string();
                if (TextUtils.isEmpty(responseBody)) {
                    AppMethodBeat.o(5807);
                    return false;
                }
                JSONObject jsonObject = new JSONObject(responseBody);
                if (jsonObject.has("status")) {
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        AppMethodBeat.o(5807);
                        return true;
                    }
                }

                AppMethodBeat.o(5807);
                return false;
            }
        } catch (Exception e) {
            // Network, body-reading and JSON errors all end here and yield false.
            e.printStackTrace();
        }
        AppMethodBeat.o(5807);
        return false;
    }

    /**
     * Sends one block and retries it by recursion, raising attempts each time. Because the check
     * below rejects a block that has 3 attempts, a block is sent at most three times. A reply
     * counts as accepted only if it has status 200 or 299, non-empty data, and a non-empty blockId
     * inside that data.
     */
    private boolean uploadBlock(UploadBlock block, OkHttpClient client, String aToken,String serverIp) {
        AppMethodBeat.i(5808);
        if (block == null) {
            AppMethodBeat.o(5808);
            return false;
        }
        if(block.attempts >= 3){
            AppMethodBeat.o(5808);
            return false;
        }

        Request.Builder builder = new Request.Builder();
        builder.addHeader("mermaid-token", aToken);
        builder.addHeader("x-mermaid-server-ip",serverIp);
        builder.addHeader("uploadKey", uploadKey);
        builder.url(ApmUrls.getBlockUploadUrl());
        builder.method("POST", RequestBody.create(MediaType.parse("application/octet-stream"), block.data));

        Request request = builder.build();

        try {
            Response response = client.newCall(request).execute();
            if (response == null) {
                block.attempts++;
                AppMethodBeat.o(5808);
                return uploadBlock(block, client, aToken,serverIp);
            }else {
                String responseBody = response.body().string();
                JSONObject jsonObject = new JSONObject(responseBody);
                if (!jsonObject.has("status")) {
                    block.attempts++;
                    AppMethodBeat.o(5808);
                    return uploadBlock(block, client, aToken,serverIp);
                }

                int statusCode = jsonObject.getInt("status");
                // getString throws when data or blockId is missing, and the catch below treats
                // that as one more failed attempt.
                String data = jsonObject.getString("data");

                if ((statusCode == 200 || statusCode == 299) && !TextUtils.isEmpty(data)) {
                    JSONObject dataJsonObject = new JSONObject(data);
                    String blockId = dataJsonObject.getString("blockId");
                    if (!TextUtils.isEmpty(blockId)) {
                        blockIds.add(blockId);
                        AppMethodBeat.o(5808);
                        return true;
                    }else {
                        block.attempts++;
                        AppMethodBeat.o(5808);
                        return uploadBlock(block, client, aToken,serverIp);
                    }
                }else {
                    block.attempts++;
                    AppMethodBeat.o(5808);
                    return uploadBlock(block, client, aToken,serverIp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            block.attempts++;
            AppMethodBeat.o(5808);
            return uploadBlock(block, client, aToken,serverIp);
        }
    }

    /**
     * Returns null when source is closed or reading fails. End of file is not an error here,
     * because UploadBlock turns it into a last block.
     */
    private UploadBlock readNextBlock() {
        AppMethodBeat.i(5809);
        if (!source.isOpen()) {
            AppMethodBeat.o(5809);
            return null;
        }

        UploadBlock uploadBlock;
        try {
            uploadBlock = new UploadBlock(source);
        } catch (IOException e) {
            e.printStackTrace();
            AppMethodBeat.o(5809);
            return null;
        }

        AppMethodBeat.o(5809);
        return uploadBlock;
    }
}
