// Stand-in for the runtime-permission helper library: the answers to one permission check.
package me.weyye.hipermission;

import java.io.Serializable;

public interface PermissionCallback extends Serializable {
    void onClose();

    void onFinish();

    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);
}
