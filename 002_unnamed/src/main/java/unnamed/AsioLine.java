package unnamed;

import com.evdelor.sound.asio.AsioDriver;
import com.evdelor.sound.asio.AsioDriverInfo;

// a source line that reads the inputs of an ASIO driver
public class AsioLine extends SourceLine
{
    // the open driver
    private AsioDriver driver;

    // opens the driver; throws AsioException if it can't be opened
    public AsioLine(AsioDriverInfo info)
    {
        super(null, 0);
        this.driver = AsioDriver.open(info);
    }

    @Override
    public int read(int[] samples, int offset, int length)
    {
        return driver.read(samples, offset, length);
    }

    @Override
    public int available()
    {
        return driver.available();
    }

    // the driver's buffers are dropped when it stops
    @Override
    public void flush()
    {
        driver.stop();
    }

    @Override
    public void stop()
    {
        driver.stop();
    }

    @Override
    public void close()
    {
        driver.close();
    }
}
