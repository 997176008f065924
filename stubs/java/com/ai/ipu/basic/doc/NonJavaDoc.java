// Stand-in for ipu-basic's NonJavaDoc (the maker's library can't be had): marks a type left out of the API docs.
package com.ai.ipu.basic.doc;

import java.lang.annotation.Documented;

@Documented
public @interface NonJavaDoc {
}
