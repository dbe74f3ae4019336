/*
 * Parses one device reply datagram into string fields at fixed offsets: two zero-terminated
 * 16-byte names at 0 and 16, an IPv4 address at 32, a MAC at 36 and a signal byte at 42. An 8-byte
 * product field at 43 and a 65-byte client field at 51 are read only when the data reaches 116
 * bytes. Shorter data leaves those two fields null, and data under 43 bytes leaves every field
 * null.
 */
package com.nornetix.iotsdk;

public class ScanInfo {

    public String NickName;
    public String GroupName;


    public String Mac;
    public String Ip;
    public String Rssi;
    public String ClientId;
    public String ProductId;

    private final int BeaconSize = 43;
    private final int BeaconSize2 = 116;

    public ScanInfo(byte[] Data){

        if(Data.length < BeaconSize){
            return;
        }

        int i;
        int j;
        int k;
        int l;
        int m;

        // Stops at the first zero byte; a name filling all 16 bytes has no terminator and uses all
        // 16.
        for(i=0;i<16;i++){
            if(Data[i] == 0){
                break;
            }
        }
        NickName = new String(Data,0,i);

        for(j=0;j<16;j++){
            if(Data[j+16] == 0){
                break;
            }
        }
        GroupName = new String(Data,16,j);

        Ip = (Data[32]&0xff)+"."+(Data[33]&0xff)+"."+(Data[34]&0xff)+"."+(Data[35]&0xff);


        Mac = "";
        int offset = 36;
        for(k=0;k<6;k++){
            if(k>0) Mac += ":";
            // Each byte becomes two upper-case hex digits, with a single digit padded, so 0x0A
            // gives 0A.
            String Mac_Temp = Integer.toHexString(Data[offset++]&0xff).toUpperCase();
            if(Mac_Temp.length() == 1) Mac_Temp ="0"+Mac_Temp;
            Mac += Mac_Temp;
        }

        // The byte is signed: zero or negative values are kept as-is (e.g. -60), and positive ones
        // get a leading minus, so 60 also gives -60.
        if(Data[offset] <= 0)
            Rssi = ""+Data[offset];
        else
            Rssi = "-"+Data[offset];


        offset++;

        if(Data.length < BeaconSize2){
            return;
        }

        for (l=0;l<8;l++){
            if(Data[offset+l] == 0) break;
        }
        ProductId = new String(Data,offset,l);

        offset+=8;

        for (m=0;m<65;m++){
            if(Data[offset+m] == 0) break;
        }
        ClientId = new String(Data,offset,m);


    }



}
