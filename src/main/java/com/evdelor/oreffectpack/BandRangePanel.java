/*
 * Shows one text line per band giving its gain and the frequency span it covers, read from the
 * owning ReverbPanel's reverb. The constructor stacks label rows in a GridBagLayout with a
 * stretching filler below them. The rows stay empty until updateLabels is called, and each call
 * rereads all three bands. Band edges are the midpoints between neighbouring band frequencies,
 * taken after the bands are sorted by frequency.
 */
package com.evdelor.oreffectpack;

import com.evdelor.oreffect.EffectFont;
import com.evdelor.oreffect.EffectSkin;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Information panel
 */

final class BandRangePanel extends JPanel
{
    /**
     * Five label rows are laid out, but updateLabels writes only the first three.
     */
    private JLabel[] labels;
    /**
     * lowValues holds each band's gain and highValues its frequency; the sort keeps them paired by
     * index.
     */
    private float[] lowValues, highValues;
    private ReverbPanel owner;

    public BandRangePanel(ReverbPanel owner, Reverb reverb)
    {
        super();

        this.owner = owner;

        setToolTipText(reverb.translator.translate(new LongArrayStringDecoder(new long[]{6382718316137981865L, 7249780898592547421L, 524014725787096353L, 4183426543892807938L, }).toString()));

        // The one-pixel border is drawn lighter than the background on the dark skin and darker
        // otherwise, so it shows against both.
        if (EffectSkin.DARK)
        {
            setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, getBackground().brighter()));
        }
        else
        {
            setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, getBackground().darker()));
        }

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        setLayout(gridbag);

        labels = new JLabel[5];

        // Create the band labels
        for (int count = 0; count < 5; count++)
        {
            labels[count] = new JLabel("");
            labels[count].setFont(EffectFont.MEDIUMFONT);

            gbc.gridx = 0;
            gbc.gridy = count;
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.insets.left = 5;
            gridbag.setConstraints(labels[count], gbc);
            add(labels[count]);
        }

        // With weighty 1.0 the filler takes all spare height, which keeps the label rows packed at
        // the top.
        JPanel fillerPanel = new JPanel();

        gbc.gridy = 5;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(fillerPanel, gbc);
        add(fillerPanel);

        lowValues = new float[3];
        highValues = new float[3];
    }

    public final void updateLabels()
    {
        for (int count = 0; count < 3; count++)
        {
            labels[count].setText("");
        }

        // Indexes 0 to 2 are the reverb's bands as numbered by getGain and getFrequency.
        for (int count = 0; count < 3; count++)
        {
            lowValues[count] = owner.reverb.getGain(count);
            highValues[count] = owner.reverb.getFrequency(count);
        }

        // Bubble sort the values into ascending order of frequency

        boolean sorted = false;

        // Every swap moves both arrays together, so a gain stays with its frequency. For example,
        // frequencies 5000, 100, 1000 end as 100, 1000, 5000, with their gains moved alongside.
        // Passes repeat until one makes no swap.
        while (!sorted)
        {
            sorted = true;

            for (int count = 0; count < 2; count++)
            {
                if (highValues[count] > highValues[count + 1])
                {
                    float temp = highValues[count];
                    highValues[count] = highValues[count + 1];
                    highValues[count + 1] = temp;
                    temp = lowValues[count];
                    lowValues[count] = lowValues[count + 1];
                    lowValues[count + 1] = temp;
                    sorted = false;
                }
            }
        }

        for (int count = 0; count < 3; count++)
        {
            String str = Float.toString(lowValues[count]) + new LongArrayStringDecoder(new long[]{-7484149268189346762L, 3525419884697861373L, }).toString()
                    + owner.reverb.translator.translate(new LongArrayStringDecoder(new long[]{2865511062176059889L, 1068723195092884649L, }).toString()) + " ";

            // The lowest band has no lower neighbour, so fixed decoded text stands in for its
            // lower edge.
            if (count == 0)
            {
                str = str + new LongArrayStringDecoder(new long[]{5200668515568829761L, -5073236015798381255L, }).toString();
            }
            else
            {
                // The lower edge is the midpoint to the band below, truncated to int. With sorted
                // frequencies 100, 1000, 5000, band 1 starts at (int)(100 + 900 / 2) = 550.
                int freq = (int)(highValues[count - 1] + ((highValues[count] - highValues[count - 1]) / 2.0f));

                str = str + Integer.toString(freq);
            }

            str = str + new LongArrayStringDecoder(new long[]{-4212477802564335292L, -1739423287697971552L, }).toString()
                    + owner.reverb.translator.translate(new LongArrayStringDecoder(new long[]{8167459025760584098L, 2138047691234483290L, }).toString()) + " ";

            // The highest band likewise gets fixed text for its upper edge. The others end at the
            // midpoint to the band above, so in the example band 0 ends at 550 and band 1 at 3000.
            if (count == 2)
            {
                str = str + new LongArrayStringDecoder(new long[]{1069613984602557216L, -4141878106036734901L, }).toString();
            }
            else
            {
                int freq = (int)(highValues[count] + ((highValues[count + 1] - highValues[count]) / 2.0f));

                str = str + Integer.toString(freq);
            }

            str = str + new LongArrayStringDecoder(new long[]{8680113405439282100L, 365218141860648041L, }).toString();

            labels[count].setText(str);
        }
    }
}
