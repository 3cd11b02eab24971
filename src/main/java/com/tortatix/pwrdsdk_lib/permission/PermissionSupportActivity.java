/*
 * Hosts a PermissionRequester: on creation it takes the next queued request from
 * PermissionRegistry and starts it, then forwards the activity's permission results and activity
 * results to it. If the queue is empty, or the request lacks tips, descriptions or a callback, the
 * activity finishes at once without animation and sets PermissionRegistry.active to false.
 */
package com.tortatix.pwrdsdk_lib.permission;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tortatix.pwrdsdk_lib.ui.base.BaseLanguageActivity;

public class PermissionSupportActivity extends BaseLanguageActivity
{
    /**
     * Fixed code for the system permission request; PermissionRequester ignores results with any
     * other code.
     */
    private final int requestCode = 3;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // The requester is null when onCreate returned early, so results are then dropped.
        if (permissionRequester != null)
        {
            permissionRequester.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        PermissionRequest permissionRequest = PermissionRegistry.requestQueue
            .poll();
        if (permissionRequest == null || permissionRequest.getTips() == null
            || permissionRequest.getDescriptions() == null
            || permissionRequest.getCallback() == null)
        {//参数异常直接返回
            finish();
            overridePendingTransition(0, 0);
            PermissionRegistry.active = false;
            return;
        }
        permissionRequester = new PermissionRequester(this);
        permissionRequester.startRequest(requestCode, permissionRequest.isShowSettings(), permissionRequest.getTips(), permissionRequest.getDescriptions(),
            permissionRequest.getCallback());
    }
    
    @Override
    protected void onInitData(Intent intent){
        
    }
    
    @Override
    protected void onInitViews(){
        
    }
    
    /**
     * Created only after a valid request has been polled in onCreate.
     */
    private PermissionRequester permissionRequester;
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionRequester != null)
        {
            permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void refreshViewForLanguageChanged(Context lanCtx) {

    }
}
