/*
 * Holds one call's statistics, each kept as a preformatted string: the far end's name, number and
 * user agent, then per-media figures. For sent and received audio and video there are codec,
 * bandwidth, sample or frame rate, loss percentage, total loss and jitter, plus video resolution.
 * Sharing has received values only, and bandwidth adds send and receive totals.
 */
package com.lanvilio.videophone.common.wrapper;

public class CallStatistic {
    public String name;
    public String number;
    public String userAgent;
    public String protocol;

    public String audioCodecSend;
    public String audioCodecRecv;
    public String videoCodecSend;
    public String videoCodecRecv;
    public String shareCodecRecv;

    public String audioBandWidthSend;
    public String audioBandWidthRecv;
    public String videoBandWidthSend;
    public String videoBandWidthRecv;
    public String shareBandWidthRecv;
    public String totalBandWidthSend;
    public String totalBandWidthRecv;

    public String audioSampleRateSend;
    public String audioSampleRateRecv;
    public String videoFrameRateSend;
    public String videoFrameRateRecv;
    public String shareFrameRateRecv;

    public String audioLostPercentSend;
    public String audioLostPercentRecv;
    public String videoLostPercentSend;
    public String videoLostPercentRecv;

    public String audioTotalLostSend;
    public String audioTotalLostRecv;
    public String videoTotalLostSend;
    public String videoTotalLostRecv;

    public String audioJitterSend;
    public String audioJitterRecv;
    public String videoJitterSend;
    public String videoJitterRecv;

    public String videoResolutionSend;
    public String videoResolutionRecv;
    public String shareResolutionRecv;
}
