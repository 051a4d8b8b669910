/*
 * File-upload request: setPostParam builds a map of string form fields and replaces the "file"
 * entry with the path that Utils.geneUploadImage returns for the original file, after which
 * addPostParam can add more fields. URLs are encrypted through DomainManager.
 */
package com.elvonia.merchant.request;

import android.content.Context;
import android.text.TextUtils;

import com.elvonia.merchant.application.LKApplication;
import com.elvonia.merchant.common.DomainManager;
import com.elvonia.network.LKFileUploadRequest;
import com.elvonia.util.Utils;

import java.util.HashMap;

public class BaseUploadRequest extends LKFileUploadRequest {

    public BaseUploadRequest(Context context) {
        super(context);
    }

    @Override
    protected String encryptUrl(String p) {
        return DomainManager.instance().encryptUrl(p);
    }
    
    public void setPostParam(String[][] p) {
        param = new HashMap<String, String>();
        for (String[] pair : p) {
            if (pair.length != 2 || TextUtils.isEmpty(pair[0]) || TextUtils.isEmpty(pair[1])) {
                continue;
            }
            param.put(pair[0], pair[1]);
        }
        // If no "file" pair was given, null is passed to geneUploadImage.
        String oriFile = param.get("file");
        String tempPath = Utils.geneUploadImage(LKApplication.instance(), oriFile);
        param.put("file", tempPath);
    }
    
    /**
     * Call this after setPostParam, which creates a new map and would discard fields added
     * earlier.
     */
    public void addPostParam(String k, String v) {
        param.put(k, v);
    }

}
