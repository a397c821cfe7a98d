/*
 * Stand-in for Titanium's Kroll annotations (not served), which mark what a module or proxy shows
 * to JavaScript. Nothing here reads them: there is no JavaScript engine.
 */
package org.appcelerator.kroll.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public @interface Kroll {
	@Retention(RetentionPolicy.RUNTIME) @interface module { String name() default ""; String id() default ""; }
	@Retention(RetentionPolicy.RUNTIME) @interface proxy { }
	@Retention(RetentionPolicy.RUNTIME) @interface method { }
	@Retention(RetentionPolicy.RUNTIME) @interface getProperty { }
	@Retention(RetentionPolicy.RUNTIME) @interface setProperty { }
	@Retention(RetentionPolicy.RUNTIME) @interface onAppCreate { }
}
