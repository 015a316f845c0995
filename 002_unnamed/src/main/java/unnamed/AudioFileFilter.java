package unnamed;

import com.evdelor.oreffectpack.LongArrayStringDecoder;
import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Chooser filter that shows directories and wave files, the extension matched without regard to
 * case (the same extension and description as the effect pack's ExtensionFileFilter).
 */
public final class AudioFileFilter extends FileFilter
{
    @Override
    public final boolean accept(File file)
    {
        if(file.isDirectory()) return true;
        String name = file.getName();
        int index = name.lastIndexOf('.');
        return index > 0 && name.substring(index + 1).toLowerCase().equals(new LongArrayStringDecoder(
            new long[] {8134587273775262137L, 2844377254081556590L}).toString());
    }

    @Override
    public final String getDescription()
    {
        return new LongArrayStringDecoder(new long[] {4918522234094697539L, -4438578370755726157L,
            -4277731195629976892L, 6540518602937887644L}).toString();
    }
}
