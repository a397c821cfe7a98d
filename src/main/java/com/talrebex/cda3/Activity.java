/*
 * Root activity that uses TiRootActivity's behavior without any changes.
 */
package com.talrebex.cda3;

import org.appcelerator.titanium.TiRootActivity;

public final class Activity extends TiRootActivity {
}
