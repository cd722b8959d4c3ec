// Stand-in for React Native's PermissionListener: hears the result of a permission request made
// through ReactActivity.requestPermissions; answering true means it is done and is dropped.
package com.facebook.react.modules.core;

public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
