/*
 * Callback interface with two no-argument hooks, onDisplayed and onRemoved, that return nothing.
 */
package com.portal.ability.crouton;

public interface LifecycleCallback {

    public void onDisplayed();

    public void onRemoved();
}
