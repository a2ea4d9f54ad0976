/*
 * Immutable holder of the game's current role and server, stored in SPGameSdk through setRoleInfo.
 * Gson would use the snake_case field names as JSON keys if it serialised the object.
 */
package com.zaldenia.sdk.bean;

/** The game's current role, handed in by the game. */
public class RoleInfo {
    private final String role_id;
    private final String role_name;
    private final String server_id;
    private final String server_name;

    public RoleInfo(String roleId, String roleName, String serverId, String serverName) {
        this.role_id = roleId;
        this.role_name = roleName;
        this.server_id = serverId;
        this.server_name = serverName;
    }

    public String getRole_id() {
        return role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getServer_name() {
        return server_name;
    }
}
