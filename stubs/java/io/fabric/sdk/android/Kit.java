// Stand-in for Fabric, which no registry serves here: a kit started by Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
