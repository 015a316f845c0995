/*
 * Applies a convolution effect: a WAV impulse response named by filePath is parsed into an
 * interleaved int array scaled to the full int range, resampled by linear interpolation to a
 * requested rate, and convolved with each incoming block of interleaved samples. setImpulsePath
 * and readObject both load through loadImpulse and turn its nonzero result codes into an error
 * dialog. During playback startPlay empties the history, then each apply call stores a dry copy of
 * its block and, for every output frame, sums buffered input frames weighted by the impulse taps,
 * so the effect reaches back across earlier blocks. Gain in decibels is limited to -10..10, offset
 * per frame by the gain automation, and changes to it or to the path raise undo events.
 * writeObject and readObject store version, rate, gain, optional path and automation in that
 * order.
 */
package com.evdelor.oreffectpack;

import com.evdelor.oreffect.Automation;
import com.evdelor.oreffect.AutomationOwnerInterface;
import com.evdelor.oreffect.EffectInterface;
import com.evdelor.oreffect.ReadInterface;
import com.evdelor.oreffect.Undo;
import com.evdelor.oreffect.UndoEvent;
import com.evdelor.oreffect.WriteInterface;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * The impulse array and block history are rebuilt from filePath and from playback rather than
 * written out, so writeObject saves only the path, rate, gain and automation.
 */
public class Convolution extends Undo implements AutomationOwnerInterface, EffectInterface {

    String filePath;//the path to the impulse response file
    /**
     * Starts at 44100; loadImpulse overwrites it with the file's rate and, when resampling, with
     * the requested rate, so after a successful load it is the rate the impulse array is laid out
     * at.
     */
    float sampleRate;
    /**
     * Channel count of the impulse, which can differ from the channel count apply receives; one
     * impulse frame is this many ints.
     */
    transient int channels=1;
    float gainDb;
    /**
     * Interleaved samples with ±1.0 mapped to about ±Integer.MAX_VALUE; null means apply leaves
     * audio untouched.
     */
    transient int[] impulse;
    /**
     * int[] copies of earlier input blocks, oldest first; apply trims it to what the impulse
     * length needs and reads every entry as if it had the current block's length.
     */
    private transient Vector history;
    /**
     * Gain last recorded for undo; setGain compares against this rather than gainDb, and it only
     * moves when an undo event is fired.
     */
    private transient float previousGainDb;
    private transient String language;
    transient Translator translator;
    /**
     * Per-frame offset in dB added to gainDb inside apply while active; its -10..10 range matches
     * the limit placed on the sum.
     */
    private Automation gainAutomation;
    /**
     * exp(dB * LN10_OVER_20) equals 10^(dB/20), the amplitude factor for a decibel value; 6 dB
     * gives about 1.995 and -10 dB about 0.316.
     */
    private static final double LN10_OVER_20=Math.log(10.0)/20.0;

    /**
     * Sets 0 dB gain with no impulse loaded, loads the translation table for the default language,
     * and configures the single gain automation with a -10..10 dB range shown to one decimal.
     */
    public Convolution(){
        sampleRate=44100;
        gainDb=0;
        impulse=null;//an array of ints containing the impulse response
        history=new Vector(0);
        previousGainDb=gainDb;
        language=new LongArrayStringDecoder(new long[]{-6481627138822383546L, -4387448050672060813L}).toString();
        translator=new Translator();
        translator.load(new LongArrayStringDecoder(new long[]{-966476758111765301L, 8415785544300216535L, -4313347022632833140L}).toString(), language);
        gainAutomation=new Automation();
        gainAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[]{8382463490744683940L, -9196940908180692012L, 8347629601610372438L}).toString()));
        gainAutomation.setMinimum(-10);
        gainAutomation.setMaximum(10);
        gainAutomation.setDisplayLabel("dB");
        gainAutomation.setDisplayDecimals(1);
    }

    /**
     * sampleRate is the rate the impulse should end up at, not the file's rate. An empty path is
     * treated like null, and an undo event is raised only when the stored path actually changes,
     * while filePath still holds the old value.
     */
    public final void setImpulsePath(String path,float sampleRate){
        if((path==null)){
            if(filePath!=null){
fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[]{-1341706109686940872L, 6568740007335272463L, 5948845725314205946L, 2690015288525744407L}).toString())));
            }
            filePath=null;
        }else{
            if(path.equals("")){
                if(filePath!=null){
fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[]{-1341706109686940872L, 6568740007335272463L, 5948845725314205946L, 2690015288525744407L}).toString())));
                }
                filePath=null;
            }else{//not null and not empty
                if(filePath==null){
fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[]{-1341706109686940872L, 6568740007335272463L, 5948845725314205946L, 2690015288525744407L}).toString())));
                }else{//filePath is not null
                    if(!filePath.equals(path)){
fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[]{-1341706109686940872L, 6568740007335272463L, 5948845725314205946L, 2690015288525744407L}).toString())));
                    }
                }
                // The impulse is reloaded below even when the path is unchanged, so calling again
                // with a different sampleRate resamples the same file.
                filePath=path;
            }
        }
        // A failed load leaves impulse null, so apply passes audio through; the error is reported
        // by dialog, not to the caller.
        int err;
        if((err=loadImpulse(sampleRate))!=0){
            showLoadError(err);
        }
    }

    /**
     * Clamps to -10..10 dB, printing a message first when the input was outside that range; 12
     * becomes 10.
     */
    public final void setGain(float gainDb,boolean fireUndo){
        if((gainDb<(-10))||(gainDb>10)){
            String message=new LongArrayStringDecoder(new long[]{-4953420466916417579L, -5741769604718596432L, -8152121119306963488L, -945920351566844114L, 6916356235691109240L, 6649806456762561156L, 4452063080989649599L}).toString();
            System.out.println(message);
        }
        gainDb=Math.min(10,Math.max((-10),gainDb));
        // Comparing with previousGainDb means several calls with fireUndo false followed by one
        // with fireUndo true yield a single undo step from the last recorded value.
        if((previousGainDb!=gainDb)&&(fireUndo)){
            // The old value is put back before the event is fired, so the event is raised while
            // the object still holds the pre-change gain; the new value is written afterwards.
            this.gainDb=previousGainDb;
fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[]{5768302109536139609L, 6912867107749759788L, 7137369859729169202L, -4320469228624192944L}).toString())));
            previousGainDb=gainDb;
        }
        this.gainDb=gainDb;
    }

    @Override
    public boolean allowsSideChaining(){
        return false;
    }

    @Override
    public boolean startPlay(){
        // Forgets blocks from any earlier playback so the first convolution sums see no stale
        // input.
        history.setSize(0);
        return true;
    }

    @Override
    public void stopPlay(){

    }

    @Override
    public boolean hasData(){
        // Reports true while the buffered history, which always keeps a slice, holds a non-silent
        // sample, so the tail can keep sounding.
        for(int i=0;i<history.size();i++){
            for(int sample:(int[])history.get(i)){
                if(sample!=0){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean writeObject(WriteInterface wi){
        try{
            // Writes version 9, then the sample rate, the gain, a flag telling whether a path
            // follows, the path, and the automation; readObject must read back in this same order.
            wi.writeFloat(9);
            wi.writeFloat(sampleRate);
            wi.writeFloat(gainDb);
            if(filePath!=null){
                wi.writeBoolean(true);
                wi.writeString(filePath);
            }else{
                wi.writeBoolean(false);
            }
            // The result is the automation's save result; an IOException prints a message and
            // returns false.
            if(gainAutomation.save(wi)){
                return true;
            }
            return false;
        }catch(IOException err){
            String message=new LongArrayStringDecoder(new long[]{-8850704182489201116L, 5308051094557437398L, -2050486566834990694L, 6555622497586855688L, 8867176637190745861L, -372231858036256269L}).toString()+err;
            System.out.println(message);
        }
        return false;
    }

    @Override
    public boolean readObject(ReadInterface ri){
        int err;
        float tempSampleRate;
        try{
            // v is the stored format version; only versions above 4 carry automation data, so
            // older saves leave the automation as it was.
            float v=ri.readFloat();
            // The stored rate is kept apart because loadImpulse overwrites this.sampleRate with
            // the file's rate and needs the saved one as its resampling target.
            tempSampleRate=ri.readFloat();
            gainDb=ri.readFloat();
            if(ri.readBoolean()){
                filePath=ri.readString();
            }else{
                filePath=null;
            }
            if(v>4){
                if(gainAutomation.read(ri)==false){
                    return false;
                }
            }
        }catch(IOException | ClassNotFoundException err2){
            String message=new LongArrayStringDecoder(new long[]{9034541001328092702L, -9084096165400727225L, 975054831553231245L, 6874372344860069720L, -4253570062135412597L, -6633803673332906098L}).toString()+err2;
            System.out.println(message);
            // On a read failure the path and impulse are cleared so no effect is applied rather
            // than a half-loaded one.
            filePath=null;
            impulse=null;
            return false;
        }
        // Resyncing previousGainDb keeps the first setGain after loading from raising an undo step
        // against a value from before the load.
        previousGainDb=gainDb;
        if((err=loadImpulse(tempSampleRate))!=0){
            showLoadError(err);
        }
        // true is returned even when loadImpulse failed; that failure surfaces only through the
        // dialog.
        return true;
    }

    /**
     * Reloads the translation table for the new language.
     */
    public void setLanguage(String language){
        this.language=language;
        translator.load(new LongArrayStringDecoder(new long[]{-966476758111765301L, 8415785544300216535L, -4313347022632833140L}).toString(),this.language);
    }

    @Override
    public int getNumAutomations(){
        return 1;
    }

    @Override
    public Automation getAutomation(int i){
        switch (i) {
            case 0:
                return gainAutomation;
            default:
                return null;
        }
    }

    /**
     * Codes come from loadImpulse: 1 for anything that is not a RIFF/WAVE file with a supported
     * fmt and a data chunk, 2 for a missing file, 3 for an IOException while reading; 0 and
     * unknown codes show nothing.
     */
    private void showLoadError(int err){
        if(err==0){
            return;
        }
        if(err==1){
 JOptionPane.showMessageDialog(null,translator.translate(new LongArrayStringDecoder(new long[]{-5108567170490230805L, 1547678884245242498L, 8100163150810656009L, -3705544429962942783L, 9004988731098096819L, -4280225043566223096L, -5129987546567114874L}).toString()),translator.translate(new LongArrayStringDecoder(new long[]{972615159311284035L, 8175792948521960219L}).toString()),JOptionPane.ERROR_MESSAGE);
            return;
        }
        if(err==2){
            JOptionPane.showMessageDialog(null,translator.translate(new LongArrayStringDecoder(new long[]{3487853343166998056L, -1846550340583083243L, 5810289938868989797L, 2363457195109442501L, -3275015682863562253L, 3095038502831636770L, -8122360245970268626L}).toString()),translator.translate(new LongArrayStringDecoder(new long[]{972615159311284035L, 8175792948521960219L}).toString()),JOptionPane.ERROR_MESSAGE);
            return;
        }
        if(err==3){
 JOptionPane.showMessageDialog(null,translator.translate(new LongArrayStringDecoder(new long[]{-8676423330774244916L, -1766863888875220095L, 7040069797260107511L, 6320035544610514090L, -65200448411910276L, -1858028353701825290L, 8598565883281597788L}).toString()),translator.translate(new LongArrayStringDecoder(new long[]{972615159311284035L, 8175792948521960219L}).toString()),JOptionPane.ERROR_MESSAGE);
            return;
        }
    }

    /**
     * Assembles four little-endian bytes into an unsigned value; the upper two bytes are widened
     * to long before shifting so a top byte of 0x80 or more cannot make the result negative. Bytes
     * 0x44 0xAC 0x00 0x00 give 44100.
     */
    private static long readUInt32LE(RandomAccessFile in) throws IOException{
        return in.readUnsignedByte()+(in.readUnsignedByte()<<8)+(((long)in.readUnsignedByte())<<16)+(((long)in.readUnsignedByte())<<24);
    }

    /**
     * The result is unsigned, 0 to 65535, which lets the extensible format code compare equal to
     * 0xfffe.
     */
    private static int readInt16LE(RandomAccessFile in) throws IOException{
        return in.readUnsignedByte()+(in.readUnsignedByte()<<8);
    }

    /**
     * Returns 0 on success or when no path is set, 2 for a missing file, 1 for format problems and
     * 3 for I/O errors; every nonzero return leaves impulse null. sampleRate is the target, while
     * this.sampleRate receives the rate found in the file.
     */
    private int loadImpulse(float sampleRate){
        File file;
        if(filePath!=null){
            if(filePath.equals("")){
                impulse=null;
                return 0;
            }
        }else{
            impulse=null;
            return 0;
        }
        if((file=new File(filePath)).exists()==false){
            impulse=null;
            return 2;
        }
        long subchunk2Size=0;
        int err;
        try{
            try(RandomAccessFile in = new RandomAccessFile(filePath, "r")){
                // 12288 is a multiple of 1, 2, 3 and 4, so a full buffer ends on a sample boundary
                // for every supported sample width.
                byte[] bufTest=new byte[12288];
                in.seek(0);
                err=1; //assume error unless we get all the way down to the success return statement
                in.read(bufTest,0,4);
                if((bufTest[0]==82)&&(bufTest[1]==73)&&(bufTest[2]==70)&&(bufTest[3]==70)){//riff
                    // size is the RIFF chunk size, so the file's chunks end at size+8, the bound
                    // both chunk-search loops use.
                    long size=readUInt32LE(in);
                    in.read(bufTest,0,4);
                    if((bufTest[0]==87)&&(bufTest[1]==65)&&(bufTest[2]==86)&&(bufTest[3]==69)){//wave
                        int formatCode=0;
                        int bitsPerSample=0;
                        boolean fmtFound=false;
                        int n;
                        int startByte;//the starting byte from which we read for the current sample
                        int outputIndex;//the index into the impulse array of the current sample
                        // Walks chunk headers until fmt is found, skipping other chunks by their
                        // stated length; once fmt is found the inner loop searches for data, and
                        // the break after it leaves this loop too.
                        do{
                            in.read(bufTest,0,4);
                            if((bufTest[0]==102)&&(bufTest[1]==109)&&(bufTest[2]==116)&&(bufTest[3]==32)){//fmt
                                long fmtSize=readUInt32LE(in);
                                // Accepts PCM (1), extensible (0xfffe) and float (3); the
                                // extensible case is narrowed to its real code further down.
                                if((formatCode=readInt16LE(in))!=1){//not PCM
                                    if(formatCode!=0xfffe){//not extensible
                                        if(formatCode!=3){//not floating point
                                            err=1;
                                            impulse=null;
                                            return err;
                                        }
                                    }
                                }
                                // The fmt fields follow in fixed order: channels, sample rate,
                                // byte rate, block align, bits per sample.
                                channels=readInt16LE(in);
                                this.sampleRate=readUInt32LE(in);
                                in.skipBytes(4);//byte rate
                                in.skipBytes(2);//block align
                                bitsPerSample=readInt16LE(in);
                                // Only 8, 16, 24 and 32 bits are decoded below, so other widths
                                // are rejected here before anything is allocated.
                                if((channels<1)||(this.sampleRate<=0)||((bitsPerSample!=8)&&(bitsPerSample!=16)&&(bitsPerSample!=24)&&(bitsPerSample!=32))){
                                    err=1;
                                    impulse=null;
                                    return err;
                                }
                                // Skips whatever follows the 16 standard fmt bytes so the next
                                // read lands on the next chunk header.
                                if(fmtSize>16){
                                    if((formatCode==0xfffe)&&(fmtSize>=26)){
                                        // The extensible format carries the real format code at
                                        // the start of its sub-format field.
                                        in.skipBytes(8);//extension size, valid bits, channel mask
                                        formatCode=readInt16LE(in);
                                        in.skipBytes((int)fmtSize-26);
                                    }else{
                                        in.skipBytes((int)fmtSize-16);
                                    }
                                }
                                fmtFound=true;
                            }else{//not fmt, skip chunk
                                n=(int)readUInt32LE(in);
                                in.skipBytes(n);
                            }
                            if(fmtFound){//look for data chunk
                                boolean dataFound=false;
                                do{
                                    in.read(bufTest,0,4);
                                    if((bufTest[0]==100)&&(bufTest[1]==97)&&(bufTest[2]==116)&&(bufTest[3]==97)){//data
                                        subchunk2Size=readUInt32LE(in);
                                        //current position is beginning of data in file
                                        //read at most 2*sampleRate*channels bytes
                                        subchunk2Size=(long)Math.min(subchunk2Size,2.0F*this.sampleRate*channels);
                                        // Also limited to the bytes left in the file, then trimmed
                                        // to whole samples. Example: 44100 Hz stereo 16-bit caps
                                        // at 2*44100*2 = 176400 bytes, that is 88200 samples or
                                        // 44100 frames.
                                        subchunk2Size=Math.min(subchunk2Size,Math.max(0L,in.length()-in.getFilePointer()));
                                        subchunk2Size-=subchunk2Size%(bitsPerSample/8);
                                        // Bytes times 8 over bits gives the sample count; 176400
                                        // bytes of 16-bit data give 88200 entries.
                                        impulse=new int[(int)((subchunk2Size<<3)/bitsPerSample)];

                                        long sampleCounter=0;//number of bytes of wav file data read so far
                                        outputIndex=0;
                                        int endByte=bufTest.length;//the ending byte (noninclusive) of the data read into the buffer
                                        // Reads the capped size in buffer-sized pieces;
                                        // sampleCounter counts bytes, and a negative read result
                                        // at end of file stops early, leaving unfilled entries
                                        // zero.
                                        for(n=(int)Math.min((long)subchunk2Size,(long)bufTest.length);sampleCounter<subchunk2Size;n=(int)Math.min((long)(subchunk2Size-sampleCounter),(long)bufTest.length)){//read up to one buffer full of bytes
                                            endByte=bufTest.length;
                                            endByte=in.read(bufTest,0,n);
                                            if(endByte<0){//end of file
                                                break;
                                            }
                                            sampleCounter+=endByte;
                                            startByte=0;
                                            while(startByte<endByte){//each iteration reads one sample
                                                // Each width is scaled so full-scale input lands
                                                // near ±Integer.MAX_VALUE; values just past -1.0,
                                                // such as 8-bit 0 giving -128/127, saturate at
                                                // Integer.MIN_VALUE when the float is cast to int.
                                                if(bitsPerSample==8){
                                                    impulse[outputIndex]=(int)((((float)((bufTest[startByte]&0xff)-128))/127)*Integer.MAX_VALUE);
                                                }else if(bitsPerSample==16){
                                                    // The two bytes form a signed short before dividing
                                                    // by 32767.
                                                    impulse[outputIndex]=(int)((((float)(short)(((bufTest[startByte+1]&0xff)<<8)+(bufTest[startByte]&0xff)))/Short.MAX_VALUE)*Integer.MAX_VALUE);
                                                }else if(bitsPerSample==24){
                                                    // The three bytes go into the top 24 bits and an
                                                    // arithmetic shift right by 8 sign-extends them;
                                                    // dividing by 8388607 scales to ±1.0.
                                                    impulse[outputIndex]=(int)((((float)((((bufTest[startByte+2]&0xff)<<24)+((bufTest[startByte+1]&0xff)<<16)+((bufTest[startByte]&0xff)<<8))>>8))/8388607)*Integer.MAX_VALUE);
                                                }else if(bitsPerSample==32){
                                                    if(formatCode==3){//floating point
                                                        // Float samples of ±1.0 map to ±Integer.MAX_VALUE;
                                                        // larger magnitudes saturate on the cast.
                                                        impulse[outputIndex]=(int)(Float.intBitsToFloat(((bufTest[startByte+3]&0xff)<<24)+((bufTest[startByte+2]&0xff)<<16)+((bufTest[startByte+1]&0xff)<<8)+(bufTest[startByte]&0xff))*Integer.MAX_VALUE);
                                                    }else{//not floating point
                                                        // 32-bit integer PCM already spans the int range, so
                                                        // the bytes are assembled without scaling.
                                                        impulse[outputIndex]=((bufTest[startByte+3]&0xff)<<24)+((bufTest[startByte+2]&0xff)<<16)+((bufTest[startByte+1]&0xff)<<8)+(bufTest[startByte]&0xff);
                                                    }
                                                }else{
                                                    err=1;
                                                    impulse=null;
                                                    return err;
                                                }
                                                outputIndex++;
                                                startByte+=bitsPerSample/8;
                                            }
                                        }
                                        dataFound=true;
                                    }else{//not data, skip chunk
                                        n=(int)readUInt32LE(in);
                                        in.skipBytes(n);
                                    }
                                    if(dataFound){
                                        break;
                                    }
                                }while(in.getFilePointer()<size+8);//look for data chunk
                                if(!dataFound){
                                    err=1;
                                    impulse=null;
                                    return err;
                                }
                                // Leaves the fmt-search loop once data has been handled.
                                break;
                            }
                        }while(in.getFilePointer()<size+8);//look for fmt chunk
                        if(!fmtFound){
                            err=1;
                            impulse=null;
                            return err;
                        }
                    }else{//not WAVE
                        err=1;
                        impulse=null;
                        return err;
                    }
                }else{//not RIFF
                    err=1;
                    impulse=null;
                    return err;
                }
            }
        }catch(IOException err2){
            impulse=null;
            String message=new LongArrayStringDecoder(new long[]{7174027911955778384L, -5649054831704835734L, -4220670341644641425L, 8475905395030809692L, 3816285951337557944L, 959660405384142872L}).toString()+err2;
            System.out.println(message);
            return 3;
        }
        // Runs only when the file's rate differs from the target, rebuilding impulse at the target
        // rate by linear interpolation between neighbouring old frames.
        if(this.sampleRate!=sampleRate){//downsample or upsample as needed
            int oldImpulse[]=new int[impulse.length];
            System.arraycopy(impulse,0,oldImpulse,0,impulse.length);
            // Duration of the old impulse in seconds; n is its interleaved length at the new rate,
            // rounded up and padded to whole frames. Example: 88200 stereo samples at 44100 Hz
            // last 1 s, giving n = 96000 at 48000 Hz.
            double oldLastSampleTime=((double)oldImpulse.length)/(channels*this.sampleRate);
            int n=(int)(oldLastSampleTime*channels*sampleRate);
            if(n<(oldLastSampleTime*channels*sampleRate)){
                ++n;
            }
            while((n%channels)!=0){
                ++n;
            }
            impulse=new int[n];
            int channel;//index of channel, within a sample frame
            // Channels past the second are never written and stay zero in the new array.
            for(channel=0;(channel<channels)&&(channel<2);++channel){//only the first two channels are resampled
                for(int time=0;time<n;time+=channels){//each iteration processes this channel of one sample frame
                    double sampleTime=(double)time/(channels*sampleRate);
                    // lowerOldSampleIndex is the old frame at or before sampleTime as an
                    // interleaved index; upperOldSampleIndex is the next frame unless sampleTime
                    // falls exactly on an old frame.
                    int lowerOldSampleIndex=((int)(sampleTime*this.sampleRate))*channels;
                    int upperOldSampleIndex=lowerOldSampleIndex;
                    if(upperOldSampleIndex<(sampleTime*channels*this.sampleRate)){
                        upperOldSampleIndex+=channels;
                    }
                    // Both indices start on a frame boundary, so this shifts each by exactly
                    // channel to reach this channel's slot.
                    while((upperOldSampleIndex%channels)!=channel){
                        ++lowerOldSampleIndex;
                        ++upperOldSampleIndex;
                    }
                    double newValue;
                    // Positions whose neighbours fall past the end of the old data become silence.
                    if((lowerOldSampleIndex>=oldImpulse.length)||(upperOldSampleIndex>=oldImpulse.length)){
                        newValue=0;
                    }else{
                        newValue=oldImpulse[lowerOldSampleIndex];
                        if(lowerOldSampleIndex!=upperOldSampleIndex){
                            // The fraction is the distance past the lower frame in old frames,
                            // since lowerOldSampleIndex-channel is that frame's start and the
                            // index gap equals channels. Mono 44100 to 48000 Hz, time 1: old
                            // position 0.91875, so the value lies 0.91875 of the way from old
                            // sample 0 to old sample 1.
                            newValue+=(oldImpulse[upperOldSampleIndex]-newValue)*(sampleTime*channels*this.sampleRate-(lowerOldSampleIndex-channel))/(upperOldSampleIndex-lowerOldSampleIndex);
                        }
                        newValue=Math.min(Math.max(newValue,Integer.MIN_VALUE),Integer.MAX_VALUE);
                    }
                    impulse[time+channel]=(int)newValue;
                }
            }
            // From here this.sampleRate describes the resampled array rather than the file.
            this.sampleRate=sampleRate;
        }
        return 0;
    }

    /**
     * Processes one interleaved block in place. channels and sampleRate describe the block, flags
     * picks the side on stereo blocks (0 both, 1 left, 2 right), globalOffset is the block start
     * in seconds, and startTime/endTime bound the effect, a negative value disabling that bound's
     * skip test.
     */
    @Override
    public boolean apply(int[] samples, int[] workspace, int channels, int flags, float sampleRate, double globalOffset, double startTime, double endTime){
        // Seconds per interleaved index; an index that steps by channels times this gives the
        // frame's time, so at 44100 Hz stereo index 2 is 1/44100 s.
        double timeMultiple=1.0/(sampleRate*channels);//multiple of sample index by this to get the current time
        float gainMultiple;//a multiple for the gain that is always positive
        if(impulse==null){//no impulse response was loaded, so no effect is applied
            return true;//true indicates success
        }
        // Skip blocks that end, with the impulse's span in seconds, before the effect range starts;
        // blocks after endTime are skipped below.
        if((startTime>=0)&&((globalOffset+(timeMultiple)*samples.length+impulse.length/(this.channels*sampleRate))<startTime)){
            return true;//this block ends before the start of the effect range
        }
        // Blocks starting after endTime are left untouched and, like those skipped above, never
        // enter history.
        if((endTime>=0)&&(globalOffset>endTime)){
            return true;
        }
        gainMultiple=(float)Math.exp(gainDb*LN10_OVER_20);//ln(10)/20=.11512925464970228420089957273422
        int[] historyslice = new int[samples.length];
        // The copy is taken before samples is overwritten below, so history holds dry input rather
        // than processed output.
        System.arraycopy(samples,0,historyslice,0,samples.length);
        history.add(historyslice);
        int historysliceIndex=history.size()-1;//index of slice to begin applying to in samples
        // startI is how far back, in interleaved samples of this block's layout, the window
        // starts; the loop turns it into a slice index and an offset. Example: a 44100-frame
        // impulse on stereo 4096-sample blocks gives -88200, and 22 additions leave offset 1912 in
        // the slice 22 before the newest.
        int startI=-(impulse.length/this.channels)*channels;
        while(startI<0){
            startI+=samples.length;
            --historysliceIndex;
        }
        // Slices before the window's first slice are dropped, making that slice index 0; while
        // history is still shorter than the window the index stays negative and the missing past
        // counts as silence.
        for(;historysliceIndex>0;--historysliceIndex){//discard export history not needed for convolution
            history.remove(0);
        }
        // Each iteration produces one output frame; time is the interleaved index of its first
        // channel.
        for(int time=0;time<samples.length;time+=channels){//for each sample
            float automationGainMultiple;
            double drawTime=globalOffset+time*timeMultiple;//time of the current sample frame in seconds
            automationGainMultiple=0;
            if(gainAutomation.getIsActive()){
                automationGainMultiple=gainAutomation.getValueAt(drawTime);
            }
            // automationGainMultiple first holds the automation offset in dB, then becomes an
            // amplitude factor from the summed dB clamped to -10..10. Example: gainDb 4 plus an
            // offset of 8 clamps to 10 dB, a factor of about 3.162.
            automationGainMultiple=(float)Math.exp(Math.min(10,Math.max((-10),gainDb+automationGainMultiple))*LN10_OVER_20);
            // The window start slides one frame per output frame; running off the end of a slice
            // moves it to offset 0 of the next.
            if(startI>=samples.length){
                historysliceIndex++;
                startI=0;
            }
            int sliceIndex=historysliceIndex;//current index of exported history buffer slice
            int sliceI=startI;//current index within current export slice
            int[] slice;
            // A negative index stands for time before stored history, read as no data until the
            // walk below reaches stored slices.
            if((sliceIndex>=0)&&(sliceIndex<history.size())){
                slice=(int[])history.get(sliceIndex);
            }else{//not within bounds
                slice=null;
            }
            float left=0;
            float right=0;
            // Steps backward through the impulse taps while stepping forward through buffered
            // input, so the oldest frame in the window meets the impulse's last tap; impulse
            // frames advance by this.channels, input frames by the block's channels.
            for(int impulseIndex=impulse.length-this.channels;impulseIndex>=0;impulseIndex-=this.channels){
                if(sliceI>=samples.length){//out of samples in this slice
                    sliceIndex++;
                    if(sliceIndex>=0){//then within bounds
                        slice=(int[])history.get(sliceIndex);
                    }
                    sliceI=0;
                }
                if(slice!=null){//then we have buffered data to be convolved with the current impulse response component
                    // 4.656613e-10 is about 1/2^31, taking the stored impulse value back to the
                    // ±1.0 range before it weights the input sample.
                    left+=slice[sliceI]*4.656613e-10F*impulse[impulseIndex]*automationGainMultiple;
                    if(channels>1){
                        // A mono impulse gives this.channels-1 = 0, so both outputs use the same
                        // tap; a stereo impulse feeds its second channel to the right output.
                        right+=slice[sliceI+1]*4.656613e-10F*impulse[impulseIndex+this.channels-1]*automationGainMultiple;//the last channel of the impulse response frame
                    }
                }
                sliceI+=channels;
            }
            // Mono blocks always affect their single channel; stereo blocks follow flags. Over the
            // first 0.05 s after startTime the output fades from dry to wet and over the last 0.05
            // s before endTime back to dry; frames outside the range keep their input.
            if((channels<2)||(flags==0)||(flags==1)){//affect left
                if(drawTime<startTime){
                //done
                }else if(drawTime<startTime+0.05){//begin ramp
                    // A frame 0.01 s after startTime gives 0.2, so the output is 80% input and 20%
                    // convolution, clamped to the int range.
                    double percentRemoved=((drawTime-startTime)/0.05);//percentage of original sample to remove
                    samples[time]=(int)Math.min(Math.max(((1-percentRemoved)*samples[time])+percentRemoved*left,Integer.MIN_VALUE),Integer.MAX_VALUE);
                }else if((drawTime<(endTime-0.05))||(endTime<0)){//transfer regular
                    samples[time]=(int)Math.min(Math.max(left,Integer.MIN_VALUE),Integer.MAX_VALUE);
                }else if(drawTime<endTime){//end ramp
                    double percentRemoved;//percentage of original sample to remove
                    // Falls from 1 to 0 as endTime approaches; 0.01 s before endTime it is 0.2.
                    percentRemoved=((endTime-drawTime)/0.05);

                    samples[time]=(int)Math.min(Math.max(((1-percentRemoved)*samples[time])+percentRemoved*left,Integer.MIN_VALUE),Integer.MAX_VALUE);
                }
            }
            // The right channel follows the same ramps as the left, using the right-channel sum.
            if((channels>1)&&((flags==0)||(flags==2))){//affect right
                if(drawTime<startTime){
                //done
                }else if(drawTime<startTime+0.05){//begin ramp
                    double percentRemoved=((drawTime-startTime)/0.05);//percentage of original sample to remove
                    samples[time+1]=(int)Math.min(Math.max(((1-percentRemoved)*samples[time+1])+percentRemoved*right,Integer.MIN_VALUE),Integer.MAX_VALUE);
                }else if((drawTime<(endTime-0.05))||(endTime<0)){//transfer regular
                    samples[time+1]=(int)Math.min(Math.max(right,Integer.MIN_VALUE),Integer.MAX_VALUE);
                }else if(drawTime<endTime){//end ramp
                    double percentRemoved;
                    percentRemoved=((endTime-drawTime)/0.05);
                    samples[time+1]=(int)Math.min(Math.max(((1-percentRemoved)*samples[time+1])+percentRemoved*right,Integer.MIN_VALUE),Integer.MAX_VALUE);
                }
            }
            // Moves the window start one frame of the block's layout on for the next output frame.
            startI+=channels;
        }
        return true;
    }

}
