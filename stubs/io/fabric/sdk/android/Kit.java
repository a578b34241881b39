// Stand-in for Fabric's Kit: a part set up through Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
