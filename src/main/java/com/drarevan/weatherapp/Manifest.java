/*
 * Exposes one permission name as a string constant for code to reference.
 */
package com.drarevan.weatherapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.drarevan.weatherapp.permission.C2D_MESSAGE";
    }
}
