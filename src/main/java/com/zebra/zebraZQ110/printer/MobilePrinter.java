/*
 * Holds a mobile printer's settings as byte arrays, parsing them from a status reply and packing
 * them back into a write packet. The reply is appended piece by piece into an 83-byte ByteBuffer
 * through setGetstatusData. setMobileAllMSW then cuts seven 8-byte blocks and one trailing byte
 * out of that buffer at fixed offsets, and the setMobileInfo methods spread them into per-setting
 * fields such as speed, density, codepage and msrtrigger. Callers may replace those fields with
 * the option constants returned by the getters. saveMobileMSWInfo reads the fields back into the
 * same positions and fills the 129-byte writeMobileData, so the reply must be fully buffered
 * before setMobileAllMSW runs, and saveMobileMSWInfo must run before getsaveMobileMSWInfo.
 */
package com.zebra.zebraZQ110.printer;

import java.nio.ByteBuffer;

public class MobilePrinter extends Printer {
    // Debugging
    private static final String TAG = "MobilePrinter";
    private static final boolean D = false;

    private byte[] getStatusDataMobile;
    /**
     * Set only by getMobileReadCmd, which points it at MOBILE_PRINTER_READ_COMMAND.
     */
    private byte[] readcmdmobile;
    /**
     * Capacity is 83 bytes. setGetstatusData appends at the current position and
     * nothing shown rewinds it, so more than 83 bytes in total throws BufferOverflowException.
     */
    private ByteBuffer getStatusDatabuffer = ByteBuffer.allocate(83);

    /**
     * Seven 7-byte requests that differ only in their last byte (1, 2, 3, 5, 6, 7, 8, matching the
     * READ_DATA suffixes), followed by one 6-byte request, 55 bytes in all.
     */
    byte[] MOBILE_PRINTER_READ_COMMAND = {
            0x1d, 0x28, 0x45, 0x02, 0x00, 0x04, 0x01,
            0x1d, 0x28, 0x45, 0x02, 0x00, 0x04, 0x02,
            0x1d, 0x28, 0x45, 0x02, 0x00, 0x04, 0x03,
            0x1d, 0x28, 0x45, 0x02, 0x00, 0x04, 0x05,
            0x1d, 0x28, 0x45, 0x02, 0x00, 0x04, 0x06,
            0x1d, 0x28, 0x45, 0x02, 0x00, 0x04, 0x07,
            0x1d, 0x28, 0x45, 0x02, 0x00, 0x04, 0x08,
            0x08, 0x4d, 0x53, 0x02, 0x00, 0x35};
    /**
     * Filled by setMobileAllMSW with 8 bytes each from the status buffer; the suffixes follow the
     * block numbers in the read command, which has no block 4.
     */
    byte[] MOBILE_PRINTER_READ_DATA_1 = new byte[8];
    byte[] MOBILE_PRINTER_READ_DATA_2 = new byte[8];
    byte[] MOBILE_PRINTER_READ_DATA_3 = new byte[8];
    byte[] MOBILE_PRINTER_READ_DATA_5 = new byte[8];
    byte[] MOBILE_PRINTER_READ_DATA_6 = new byte[8];
    byte[] MOBILE_PRINTER_READ_DATA_7 = new byte[8];
    byte[] MOBILE_PRINTER_READ_DATA_8 = new byte[8];
    /**
     * Holds the single byte at status-buffer index 77, after the last 8-byte block.
     */
    byte[] MOBILE_PRINTER_READ_DATA_ENCRYPTION = new byte[1];
    /**
     * Six-byte prefix that saveMobileMSWInfo puts before every block number in the write packet.
     */
    byte[] MOBILE_PRINTER_WRITE_COMMAND = {0x1d, 0x28, 0x45, 0x0b, 0x00, 0x03};
    /**
     * Option values are ASCII '0' (0x30) and '1' (0x31) bytes; speed is one byte, the width
     * setMobileInfoMSW1 copies from READ_DATA_1[3].
     */
    byte[] MOBILE_PRINTER_SPEED_100 = {0x30};
    byte[] MOBILE_PRINTER_SPEED_50 = {0x31};
    /**
     * Three-byte density codes, the same width as the slice READ_DATA_1[5..7] that
     * setMobileInfoMSW1 copies into density.
     */
    byte[] MOBILE_PRINTER_DENSITY_130 = {0x30, 0x30, 0x30};
    byte[] MOBILE_PRINTER_DENSITY_120 = {0x30, 0x30, 0x31};
    byte[] MOBILE_PRINTER_DENSITY_110 = {0x30, 0x31, 0x30};
    byte[] MOBILE_PRINTER_DENSITY_150 = {0x30, 0x31, 0x31};
    byte[] MOBILE_PRINTER_DENSITY_100 = {0x31, 0x30, 0x30};
    byte[] MOBILE_PRINTER_DENSITY_140 = {0x31, 0x30, 0x31};
    byte[] MOBILE_PRINTER_DENSITY_90 = {0x31, 0x31, 0x30};
    byte[] MOBILE_PRINTER_DENSITY_80 = {0x31, 0x31, 0x31};
    /**
     * speed, density and codepage start zeroed at exactly the widths setMobileInfoMSW1 and MSW2
     * copy into; those loops write into whatever array the field currently holds, so a replacement
     * shorter than that width throws ArrayIndexOutOfBoundsException.
     */
    private byte[] speed = new byte[1];
    private byte[] density = new byte[3];
    private byte[] codepage = new byte[6];
    private byte[] powerofftime = new byte[8];
    private byte[] powersavingtime = new byte[8];
    /**
     * Four-byte trigger codes, the width setMobileInfoMSW7 copies from READ_DATA_7 into
     * msrtrigger.
     */
    byte[] MOBILE_PRINTER_MSR_TRIGGER_READ_123 = {0x30, 0x30, 0x30, 0x31};
    byte[] MOBILE_PRINTER_MSR_TRIGGER_AUTO_1 = {0x30, 0x30, 0x31, 0x30};
    byte[] MOBILE_PRINTER_MSR_TRIGGER_AUTO_2 = {0x30, 0x30, 0x31, 0x31};
    byte[] MOBILE_PRINTER_MSR_TRIGGER_AUTO_3 = {0x30, 0x31, 0x30, 0x30};
    byte[] MOBILE_PRINTER_MSR_TRIGGER_AUTO_12 = {0x30, 0x31, 0x30, 0x31};
    byte[] MOBILE_PRINTER_MSR_TRIGGER_AUTO_23 = {0x30, 0x31, 0x31, 0x30};
    byte[] MOBILE_PRINTER_MSR_TRIGGER_AUTO_123 = {0x30, 0x31, 0x31, 0x31};
    byte[] MOBILE_PRINTER_MSR_TRIGGER_NOT_USED = {0x31, 0x30, 0x30, 0x30};
    private byte[] msrtrigger = new byte[4];
    private byte[] font = new byte[2];
    byte[] MOBILE_PRINTER_BEEP_PAPER_NO = {0x30};
    byte[] MOBILE_PRINTER_BEEP_PAPER = {0x31};
    private byte[] beeppaper = new byte[1];
    /**
     * Unlike the paper beep pair, the "NO" battery value is 0x31 and the enabled one is 0x30.
     */
    byte[] MOBILE_PRINTER_BEEP_BATTERY_NO = {0x31};
    byte[] MOBILE_PRINTER_BEEP_BATTERY = {0x30};
    private byte[] beepbattery = new byte[1];
    byte[] MOBILE_PRINTER_BLACKMARK = {0x31};
    byte[] MOBILE_PRINTER_RECEIPT = {0x30};
    private byte[] blackmark = new byte[1];
    byte[] MOBILE_PRINTER_ENCRYPTION = {0x31};
    byte[] MOBILE_PRINTER_ENCRYPTION_NO = {0x30};
    private byte[] encryption = new byte[1];
    /**
     * Output of saveMobileMSWInfo; its 129-byte length matches the packet that method copies in.
     */
    private byte[] writeMobileData = new byte[129];

    public MobilePrinter() {
    }

    @Override
    public byte[] getMobileReadCmd() {
        setMobileReadCmd(MOBILE_PRINTER_READ_COMMAND);
        return readcmdmobile;
    }

    @Override
    public void setMobileReadCmd(byte[] readcmd) {
        this.readcmdmobile = readcmd;
    }

    @Override
    public byte[] getMobileWriteCmd() {
        return MOBILE_PRINTER_WRITE_COMMAND;
    }

    @Override
    public byte[] getGetstatusDataMobile() {
        return getStatusDataMobile;
    }


    @Override
    public void setGetstatusData(byte[] GetstatusData) {
        getStatusDatabuffer.put(GetstatusData);
    }

    @Override
    public ByteBuffer getbuffer() {
        return getStatusDatabuffer;
    }


    @Override
    public void setMobileAllMSW() {
        for (int i = 0; i < 8; i++) {
            MOBILE_PRINTER_READ_DATA_1[i] = getStatusDatabuffer.get(2 + i);
        }
        for (int i = 0; i < 8; i++) {
            MOBILE_PRINTER_READ_DATA_2[i] = getStatusDatabuffer.get(13 + i);
        }
        for (int i = 0; i < 8; i++) {
            MOBILE_PRINTER_READ_DATA_3[i] = getStatusDatabuffer.get(24 + i);
        }
        for (int i = 0; i < 8; i++) {
            MOBILE_PRINTER_READ_DATA_5[i] = getStatusDatabuffer.get(35 + i);
        }
        for (int i = 0; i < 8; i++) {
            MOBILE_PRINTER_READ_DATA_6[i] = getStatusDatabuffer.get(46 + i);
        }
        for (int i = 0; i < 8; i++) {
            MOBILE_PRINTER_READ_DATA_7[i] = getStatusDatabuffer.get(57 + i);
        }
        for (int i = 0; i < 8; i++) {
            MOBILE_PRINTER_READ_DATA_8[i] = getStatusDatabuffer.get(68 + i);
        }
        for (int i = 0; i < 1; i++) {
            MOBILE_PRINTER_READ_DATA_ENCRYPTION[i] = getStatusDatabuffer.get(77 + i);
        }
        //Detail MSW value
        setMobileInfoMSW1();
        setMobileInfoMSW2();
        setMobileInfoMSW3();
        setMobileInfoMSW5();
        setMobileInfoMSW6();
        setMobileInfoMSW7();
        setMobileInfoMSW8();
        setMobileInfoEncryption();
    }

    @Override
    public byte[] getMobileSpeed_100() {
        return MOBILE_PRINTER_SPEED_100;
    }

    @Override
    public byte[] getMobileSpeed_50() {
        return MOBILE_PRINTER_SPEED_50;
    }


    @Override
    public byte[] getMobileDensity_130() {
        return MOBILE_PRINTER_DENSITY_130;
    }


    @Override
    public byte[] getMobileDensity_120() {
        return MOBILE_PRINTER_DENSITY_120;
    }

    @Override
    public byte[] getMobileDensity_110() {
        return MOBILE_PRINTER_DENSITY_110;
    }

    @Override
    public byte[] getMobileDensity_150() {
        return MOBILE_PRINTER_DENSITY_150;
    }

    @Override
    public byte[] getMobileDensity_100() {
        return MOBILE_PRINTER_DENSITY_100;
    }

    @Override
    public byte[] getMobileDensity_140() {
        return MOBILE_PRINTER_DENSITY_140;
    }

    @Override
    public byte[] getMobileDensity_90() {
        return MOBILE_PRINTER_DENSITY_90;
    }

    @Override
    public byte[] getMobileDensity_80() {
        return MOBILE_PRINTER_DENSITY_80;
    }

    @Override
    public void setMobileMSWSpeed(byte[] speed) {
        this.speed = speed;
    }

    @Override
    public byte[] getMobileMSWSpeed() {
        return speed;
    }

    @Override
    public void setMobileMSWDensity(byte[] density) {
        this.density = density;
    }

    @Override
    public byte[] getMobileMSWDensity() {
        return density;
    }

    @Override
    public void setMobileInfoMSW1() {
        for (int i = 0; i < 1; i++) {
            speed[i] = MOBILE_PRINTER_READ_DATA_1[i + 3];
        }
        setMobileMSWSpeed(speed);
        for (int i = 0; i < 3; i++) {
            density[i] = MOBILE_PRINTER_READ_DATA_1[i + 5];
        }
        setMobileMSWDensity(density);
    }


    @Override
    public void setMobileMSWCodepage(byte[] codepage) {
        this.codepage = codepage;
    }

    @Override
    public byte[] getMobileMSWCodepage() {
        return codepage;
    }

    @Override
    public void setMobileInfoMSW2() {
        for (int i = 0; i < 6; i++) {
            codepage[i] = MOBILE_PRINTER_READ_DATA_2[i];
        }
        setMobileMSWCodepage(codepage);

    }

    @Override
    public byte[] getMobileInfoMSW3() {
        return MOBILE_PRINTER_READ_DATA_3;
    }

    @Override
    public void setMobileInfoMSW3() {

    }

    @Override
    public void setMobileMSWPowerofftime(byte[] powerofftime) {
        this.powerofftime = powerofftime;
    }

    @Override
    public byte[] getMobileMSWPowerofftime() {
        return powerofftime;
    }

    @Override
    public void setMobileInfoMSW5() {
        setMobileMSWPowerofftime(MOBILE_PRINTER_READ_DATA_5);
    }

    @Override
    public void setMobileMSWPowersavingtime(byte[] powersavingtime) {
        this.powersavingtime = powersavingtime;
    }

    @Override
    public byte[] getMobileMSWPowersavingtime() {
        return powersavingtime;
    }

    @Override
    public void setMobileInfoMSW6() {
        setMobileMSWPowersavingtime(MOBILE_PRINTER_READ_DATA_6);
    }

    @Override
    public byte[] getMobileMsrTriggerRead_123() {
        return MOBILE_PRINTER_MSR_TRIGGER_READ_123;
    }

    @Override
    public byte[] getMobileMsrTriggerAUTO_1() {
        return MOBILE_PRINTER_MSR_TRIGGER_AUTO_1;
    }

    @Override
    public byte[] getMobileMsrTriggerAUTO_2() {
        return MOBILE_PRINTER_MSR_TRIGGER_AUTO_2;
    }

    @Override
    public byte[] getMobileMsrTriggerAUTO_3() {
        return MOBILE_PRINTER_MSR_TRIGGER_AUTO_3;
    }

    @Override
    public byte[] getMobileMsrTriggerAUTO_12() {
        return MOBILE_PRINTER_MSR_TRIGGER_AUTO_12;
    }

    @Override
    public byte[] getMobileMsrTriggerAUTO_23() {
        return MOBILE_PRINTER_MSR_TRIGGER_AUTO_23;
    }

    @Override
    public byte[] getMobileMsrTriggerAUTO_123() {
        return MOBILE_PRINTER_MSR_TRIGGER_AUTO_123;
    }

    @Override
    public byte[] getMobileMsrTriggerNOTUSED() {
        return MOBILE_PRINTER_MSR_TRIGGER_NOT_USED;
    }

    @Override
    public byte[] getMobileMSWmsrTrigger() {
        return msrtrigger;
    }

    @Override
    public void setMobileMSWmsrTrigger(byte[] msrtrigger) {
        this.msrtrigger = msrtrigger;
    }


    @Override
    public void setMobileInfoMSW7() {
        for (int i = 0; i < 4; i++) {
            msrtrigger[i] = MOBILE_PRINTER_READ_DATA_7[i];
        }
        setMobileMSWmsrTrigger(msrtrigger);
    }


    @Override
    public byte[] getSELECT_FONT_A() {
        return SELECT_FONT_A;
    }

    @Override
    public byte[] getSELECT_FONT_B() {
        return SELECT_FONT_B;
    }

    @Override
    public byte[] getSELECT_FONT_C() {
        return SELECT_FONT_C;
    }

    @Override
    public byte[] getMobileMSWFont() {
        return font;
    }

    @Override
    public void setMobileMSWFont(byte[] font) {
        this.font = font;
    }

    @Override
    public byte[] getMOBILE_PRINTER_BEEP_PAPER_NO() {
        return MOBILE_PRINTER_BEEP_PAPER_NO;
    }

    @Override
    public byte[] getMOBILE_PRINTER_BEEP_PAPER() {
        return MOBILE_PRINTER_BEEP_PAPER;
    }

    @Override
    public byte[] getMobileMSWBeepPaper() {
        return beeppaper;
    }

    @Override
    public void setMobileMSWBeepPaper(byte[] beeppaper) {
        this.beeppaper = beeppaper;
    }

    @Override
    public byte[] getMOBILE_PRINTER_BEEP_BATTERY_NO() {
        return MOBILE_PRINTER_BEEP_BATTERY_NO;
    }

    @Override
    public byte[] getMOBILE_PRINTER_BEEP_BATTERY() {
        return MOBILE_PRINTER_BEEP_BATTERY;
    }


    @Override
    public byte[] getMobileMSWBeepBattery() {
        return beepbattery;
    }

    @Override
    public void setMobileMSWBeepBattery(byte[] beepbattery) {
        this.beepbattery = beepbattery;
    }

    @Override
    public byte[] getMOBILE_PRINTER_BLACKMARK() {
        return MOBILE_PRINTER_BLACKMARK;
    }

    @Override
    public byte[] getMOBILE_PRINTER_RECEIPT() {
        return MOBILE_PRINTER_RECEIPT;
    }

    @Override
    public byte[] getMobileMSWBlackmark() {
        return blackmark;
    }

    @Override
    public void setMobileMSWBlackmark(byte[] blackmark) {
        this.blackmark = blackmark;
    }


    @Override
    public void setMobileInfoMSW8() {
        for (int i = 0; i < 1; i++) {
            blackmark[i] = MOBILE_PRINTER_READ_DATA_8[i + 3];//3
        }
        setMobileMSWBlackmark(blackmark);
        for (int i = 0; i < 1; i++) {
            beepbattery[i] = MOBILE_PRINTER_READ_DATA_8[i + 4];
        }
        setMobileMSWBeepBattery(beepbattery);
        for (int i = 0; i < 1; i++) {
            beeppaper[i] = MOBILE_PRINTER_READ_DATA_8[i + 5];
        }
        setMobileMSWBeepPaper(beeppaper);
        for (int i = 0; i < 2; i++) {
            font[i] = MOBILE_PRINTER_READ_DATA_8[i + 6];

        }
        setMobileMSWFont(font);
    }


    @Override
    public byte[] getMOBILE_PRINTER_ENCRYPTION() {
        return MOBILE_PRINTER_ENCRYPTION;
    }

    @Override
    public byte[] getMOBILE_PRINTER_ENCRYPTION_NO() {
        return MOBILE_PRINTER_ENCRYPTION_NO;
    }

    @Override
    public byte[] getMobileMSWEncryption() {
        return encryption;
    }

    @Override
    public void setMobileMSWEncryption(byte[] encryption) {
        this.encryption = encryption;
    }


    @Override
    public void setMobileInfoEncryption() {
        for (int i = 0; i < 1; i++) {
            encryption[i] = MOBILE_PRINTER_READ_DATA_ENCRYPTION[i];
        }
        setMobileMSWEncryption(encryption);
    }


    @Override
    public byte[] getsaveMobileMSWInfo() {
        return writeMobileData;
    }

    @Override
    public void setsaveMobileMSWInfo(byte[] writedata) {
        writeMobileData = writedata;
    }

    /**
     * Builds a fresh buffer on each call, so repeated saves don't accumulate. Each of the seven
     * blocks is 6 command bytes, 1 block number and 8 data bytes, 15 in all, giving 105. The
     * encryption block adds 15 for a total of 120, which leaves 9 bytes for
     * PRINTER_WRITE_DATA_OUT. If that array is shorter, the tail stays zero; if it is longer, put
     * throws BufferOverflowException.
     */
    @Override
    public void saveMobileMSWInfo() {

        // 129 bytes, which matches the initial size of writeMobileData.
        ByteBuffer writeMobileDataBuffer = ByteBuffer.allocate(129);
        //prepare packet bytes for sending
        byte[] MOBILE_PRINTER_WRITE_DATA_1 = {0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30};
        // Every data block starts as eight 0x30 bytes, and the reads below overwrite only the
        // positions that the matching setMobileInfo method parsed. Block 3 receives no read
        // values.
        byte[] MOBILE_PRINTER_WRITE_DATA_2 = {0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30};
        byte[] MOBILE_PRINTER_WRITE_DATA_3 = {0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30};
        byte[] MOBILE_PRINTER_WRITE_DATA_5 = {0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30};
        byte[] MOBILE_PRINTER_WRITE_DATA_6 = {0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30};
        byte[] MOBILE_PRINTER_WRITE_DATA_7 = {0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30};
        byte[] MOBILE_PRINTER_WRITE_DATA_8 = {0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30};
        // Repeats the 6-byte write command, then 0x08, then a byte at index 7 that is later
        // replaced by encryption[0], then seven 0x32 bytes.
        byte[] MOBILE_PRINTER_WRITE_DATA_ENCRYPTION = new byte[15];
        MOBILE_PRINTER_WRITE_DATA_ENCRYPTION[0] = 0x1d;
        MOBILE_PRINTER_WRITE_DATA_ENCRYPTION[1] = 0x28;
        MOBILE_PRINTER_WRITE_DATA_ENCRYPTION[2] = 0x45;
        MOBILE_PRINTER_WRITE_DATA_ENCRYPTION[3] = 0x0b;
        MOBILE_PRINTER_WRITE_DATA_ENCRYPTION[4] = 0x00;
        MOBILE_PRINTER_WRITE_DATA_ENCRYPTION[5] = 0x03;
        MOBILE_PRINTER_WRITE_DATA_ENCRYPTION[6] = 0x08;
        MOBILE_PRINTER_WRITE_DATA_ENCRYPTION[7] = 0x30;
        MOBILE_PRINTER_WRITE_DATA_ENCRYPTION[8] = 0x32;
        MOBILE_PRINTER_WRITE_DATA_ENCRYPTION[9] = 0x32;
        MOBILE_PRINTER_WRITE_DATA_ENCRYPTION[10] = 0x32;
        MOBILE_PRINTER_WRITE_DATA_ENCRYPTION[11] = 0x32;
        MOBILE_PRINTER_WRITE_DATA_ENCRYPTION[12] = 0x32;
        MOBILE_PRINTER_WRITE_DATA_ENCRYPTION[13] = 0x32;
        MOBILE_PRINTER_WRITE_DATA_ENCRYPTION[14] = 0x32;


        // The getters return the fields themselves, so values stored through the setters, the
        // option constants included, are copied here by position.
        byte[] readspeed = getMobileMSWSpeed();
        for (int i = 0; i < 1; i++) {
            MOBILE_PRINTER_WRITE_DATA_1[i + 3] = readspeed[i];//3
        }
        byte[] readdensity = getMobileMSWDensity();
        for (int i = 0; i < 3; i++) {
            MOBILE_PRINTER_WRITE_DATA_1[i + 5] = readdensity[i];
        }

        byte[] readcodepage = getMobileMSWCodepage();
        for (int i = 0; i < 6; i++) {
            MOBILE_PRINTER_WRITE_DATA_2[i] = readcodepage[i];
        }
        byte[] readpoweroff = getMobileMSWPowerofftime();
        // Replaces the default array with the processed array itself. put writes that array whole,
        // so a length other than 8 shifts every later offset and changes the packet size.
        MOBILE_PRINTER_WRITE_DATA_5 = processing(readpoweroff);


        byte[] readpowersavingsave = getMobileMSWPowersavingtime();
        MOBILE_PRINTER_WRITE_DATA_6 = processing(readpowersavingsave);

        byte[] readmsrtrigger = getMobileMSWmsrTrigger();
        for (int i = 0; i < 4; i++) {
            MOBILE_PRINTER_WRITE_DATA_7[i] = readmsrtrigger[i];
        }

        byte[] readblackmark = getMobileMSWBlackmark();
        for (int i = 0; i < 1; i++) {
            MOBILE_PRINTER_WRITE_DATA_8[i + 3] = readblackmark[i];//3
        }
        byte[] readbeepbat = getMobileMSWBeepBattery();
        for (int i = 0; i < 1; i++) {
            MOBILE_PRINTER_WRITE_DATA_8[i + 4] = readbeepbat[i];
        }
        byte[] readbeeppaper = getMobileMSWBeepPaper();
        for (int i = 0; i < 1; i++) {
            MOBILE_PRINTER_WRITE_DATA_8[i + 5] = readbeeppaper[i];
        }
        byte[] readfont = getMobileMSWFont();
        for (int i = 0; i < 2; i++) {
            MOBILE_PRINTER_WRITE_DATA_8[i + 6] = readfont[i];
        }
        // Only encryption[0] is used.
        MOBILE_PRINTER_WRITE_DATA_ENCRYPTION[7] = getMobileMSWEncryption()[0];


        //write whole data into that buffer
        writeMobileDataBuffer.put(getMobileWriteCmd());
        // Each block is the write prefix, its block number, then the data, in the same 1, 2, 3, 5,
        // 6, 7, 8 order as the read command.
        writeMobileDataBuffer.put((byte) 0x01);
        writeMobileDataBuffer.put(MOBILE_PRINTER_WRITE_DATA_1);
        writeMobileDataBuffer.put(getMobileWriteCmd());
        writeMobileDataBuffer.put((byte) 0x02);
        writeMobileDataBuffer.put(MOBILE_PRINTER_WRITE_DATA_2);
        writeMobileDataBuffer.put(getMobileWriteCmd());
        writeMobileDataBuffer.put((byte) 0x03);
        writeMobileDataBuffer.put(MOBILE_PRINTER_WRITE_DATA_3);
        writeMobileDataBuffer.put(getMobileWriteCmd());
        writeMobileDataBuffer.put((byte) 0x05);
        writeMobileDataBuffer.put(MOBILE_PRINTER_WRITE_DATA_5);
        writeMobileDataBuffer.put(getMobileWriteCmd());
        writeMobileDataBuffer.put((byte) 0x06);
        writeMobileDataBuffer.put(MOBILE_PRINTER_WRITE_DATA_6);
        writeMobileDataBuffer.put(getMobileWriteCmd());
        writeMobileDataBuffer.put((byte) 0x07);
        writeMobileDataBuffer.put(MOBILE_PRINTER_WRITE_DATA_7);
        writeMobileDataBuffer.put(getMobileWriteCmd());
        writeMobileDataBuffer.put((byte) 0x08);
        writeMobileDataBuffer.put(MOBILE_PRINTER_WRITE_DATA_8);
        writeMobileDataBuffer.put(MOBILE_PRINTER_WRITE_DATA_ENCRYPTION);
        writeMobileDataBuffer.put(PRINTER_WRITE_DATA_OUT);

        // Absolute get copies all 129 capacity bytes, any zero tail included, into the existing
        // writeMobileData array regardless of the buffer position.
        for (int i = 0; i < writeMobileDataBuffer.capacity(); i++) {
            writeMobileData[i] = writeMobileDataBuffer.get(i);
        }

    }

    // Raw digit values (small sum) are turned into ASCII digits in place
    private byte[] processing(byte[] readpoweroffsave) {
        // Sums the 8 bytes as signed Java bytes, so values from 0x80 upward count as negative.
        int i, tempdata = 0;
        for (i = 0; i < 8; i++) {
            tempdata = tempdata + readpoweroffsave[i];
        }
        // For example, {0,0,0,0,0,0,0,1} sums to 1 and becomes seven 0x30 bytes followed by 0x31.
        // Eight 0x30 bytes sum to 384 and pass through, so a second call on an already converted
        // array leaves it unchanged.
        if (tempdata <= 8) {
            for (i = 0; i < 8; i++) {
                readpoweroffsave[i] += 0x30;
            }
        }
        // Returns the argument array itself; an array shorter than 8 bytes throws
        // ArrayIndexOutOfBoundsException in the first loop.
        return readpoweroffsave;
    }


}
