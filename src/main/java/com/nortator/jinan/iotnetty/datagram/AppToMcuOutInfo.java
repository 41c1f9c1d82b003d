/*
 * Wraps one endpoint record into an APP_TRANSFER_MCU (0x50) payload: the id, then the sub-command,
 * then the endpoint bytes.
 */
package com.nortator.jinan.iotnetty.datagram;

public class AppToMcuOutInfo extends DatagramBaseOutInfo {
    private byte subCommand;
    private EndpointDataInfo endpointDataInfo;

    public AppToMcuOutInfo(byte id, byte command,EndpointDataInfo endpointDataInfo) {
        super(id, CommandConstant.APP_TRANSFER_MCU);
        this.subCommand = command;
        this.endpointDataInfo = endpointDataInfo;
    }

    @Override
    public byte[] getDatagram() {

        byte[] endpointDatagram;
        // A GET carries only the 4-byte header (id, point type, data type). Any other sub-command
        // sends the full record with its length and value, so endpointDataInfo must then hold a
        // value.
        if (this.subCommand == SubCommandConstant.GET_ENDPOINTDATA)
        {
            endpointDatagram = this.endpointDataInfo.getHeaderDatagram();
        }else{
            endpointDatagram = this.endpointDataInfo.getDatagram();
        }

        // Example: a GET for endpoint 0x0102 gives 2 + 4 = 6 bytes.
        byte[] datagram = new byte[2+endpointDatagram.length];
        datagram[0] = getId();
        datagram[1] = this.subCommand;
        for (int i = 0; i < endpointDatagram.length; i++) {
            datagram[2 + i] = endpointDatagram[i];
        }
        return datagram;
    }
}
