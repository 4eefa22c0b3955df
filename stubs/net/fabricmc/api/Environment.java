// Stand-in for Fabric Loader (not served here): marks code for one side.
package net.fabricmc.api;

public @interface Environment {
    EnvType value();
}
