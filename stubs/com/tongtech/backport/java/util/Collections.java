// Stand-in for the backport collections helper: hands on to java.util.Collections.
package com.tongtech.backport.java.util;

import java.util.List;

public class Collections {
    public static <T> List<T> singletonList(T o) {
        return java.util.Collections.singletonList(o);
    }
}
