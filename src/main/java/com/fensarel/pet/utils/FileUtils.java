/*
 * A null-tolerant check that a path names a regular file, not a directory.
 */
package com.fensarel.pet.utils;

import java.io.File;

/**
 * 文件工具。
 */
public class FileUtils {

    /** 该路径上是否有一个文件 */
    public static boolean isFileExists(String path) {
        return path != null && new File(path).isFile();
    }
}
