/*
 * Keeps a player's location, which starts at the origin and is replaced by reference in
 * setLocation.
 */
package com.miveno.mcbuilder.builder.classes;

public class Player {
    private Vector3f location = new Vector3f(0.0F, 0.0F, 0.0F);

    public void setLocation(Vector3f location) {
        this.location = location;
    }

    public Vector3f getLocation() {
        return location;
    }

}
