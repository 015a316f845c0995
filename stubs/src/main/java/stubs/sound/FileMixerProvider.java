// STAND-IN: this machine has no sound device (Java Sound lists no mixer). This provider, registered
// in META-INF/services/javax.sound.sampled.spi.MixerProvider, gives Java Sound one device whose
// output line writes what it plays into the WAV file named by the system property
// "unnamed.device.file", so the program asks Java Sound for its lines as on a real machine.
package stubs.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

// lists the stand-in device
public final class FileMixerProvider extends MixerProvider
{
    private static final FileMixer MIXER = new FileMixer();

    @Override
    public Mixer.Info[] getMixerInfo()
    {
        return new Mixer.Info[] { FileMixer.INFO };
    }

    @Override
    public Mixer getMixer(Mixer.Info info)
    {
        if(info == null || FileMixer.INFO.equals(info))
            return MIXER;
        throw new IllegalArgumentException(String.valueOf(info));
    }
}
