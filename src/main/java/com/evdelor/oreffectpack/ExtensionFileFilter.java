/*
 * Filters a Swing file chooser to directories plus files whose lowercased extension equals one
 * fixed string, so folders stay browsable. getDescription returns the text the chooser shows for
 * this filter.
 */
package com.evdelor.oreffectpack;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public final class ExtensionFileFilter extends FileFilter {
    private ConvolutionPanel panel;
    
    public ExtensionFileFilter(ConvolutionPanel panel) {
        this.panel = panel;
    }
    
    // ---------- methods to override
    public final boolean accept(File file) {    
        // accept directories
        if (file.isDirectory()) {
            return true;
        }
        else {
            String extension = null;
            String name = file.getName();
            // index > 0 rejects names whose only dot is the first character, such as ".profile",
            // and the upper bound rejects a trailing dot; for "name.ABC" the extension is "abc".
            int index = name.lastIndexOf('.');
            if (index > 0 && index < name.length() - 1) {
                extension = name.substring(index + 1).toLowerCase();
            }
            // Files with no extension are rejected.
            if (extension != null) {
                return extension.equals(new LongArrayStringDecoder(
                        new long[] {8134587273775262137L, 2844377254081556590L}).toString());
            }
            else {
                return false;
            }
        }
    }
    
    public final String getDescription() {
        return new LongArrayStringDecoder(new long[] {4918522234094697539L, -4438578370755726157L, 
                -4277731195629976892L, 6540518602937887644L}).toString();
    }
}
