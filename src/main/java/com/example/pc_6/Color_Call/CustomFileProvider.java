/*
 * Extends FileProvider without adding or overriding any behavior.
 */
package com.example.pc_6.Color_Call;

import androidx.core.content.FileProvider;

public class CustomFileProvider extends FileProvider {
}
