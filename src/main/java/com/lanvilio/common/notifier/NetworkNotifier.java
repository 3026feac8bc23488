/*
 * Singleton that tracks three kinds of network state and sends changes to three separate listener
 * lists. updateState re-reads availability and mobile-network use through NetworkUtils; updateIp
 * takes the local IP and updateNatState takes the NAT type and public address. Each update
 * compares the new value with the stored one and calls listeners only on a change, except that the
 * first updateState always notifies. All register and update methods are synchronized, and each
 * notification walks a copy of its list, so a callback may register or unregister listeners
 * without disturbing the loop.
 */
package com.lanvilio.common.notifier;

import com.lanvilio.base.util.YLog;
import com.lanvilio.common.AppWrapper;
import com.lanvilio.videophone.util.NetworkUtils;

import java.util.ArrayList;

public class NetworkNotifier {
    private static final String TAG = NetworkNotifier.class.getSimpleName();
    private static NetworkNotifier sInstance = null;
    private ArrayList<NetworkStateListener> mLsnrs = new ArrayList<>();
    private ArrayList<IpAddressChangeListener> mIpLsnrs = new ArrayList<>();
    private ArrayList<NatStateChangedListener> mNatStateChangeLsnrs = new ArrayList<>();
    /**
     * Forces the first updateState to notify even when the readings match the false defaults.
     */
    private boolean mFirstTime = true;
    private boolean mAvailable;
    private boolean mUsingMobileNetwork;
    private String mIp;

    private String mNatAddress;
    /**
     * -1 means no NAT state has been reported yet; with mNatAddress still null, the first
     * updateNatState always notifies.
     */
    private int mNatType = -1;

    public static synchronized NetworkNotifier getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkNotifier();
        }
        return sInstance;
    }

    public synchronized void registerNetworkStateListener(NetworkStateListener lsnr) {
        if (!mLsnrs.contains(lsnr)) {
            mLsnrs.add(lsnr);
        }
        YLog.i(TAG, "register network listener size " + mLsnrs.size());
    }

    public synchronized void registerIpListener(IpAddressChangeListener lsnr) {
        if (!mIpLsnrs.contains(lsnr)) {
            mIpLsnrs.add(lsnr);
        }
        YLog.i(TAG, "register ip listener size " + mIpLsnrs.size());
    }

    public synchronized void unregisterNetworkStateListener(NetworkStateListener lsnr) {
        mLsnrs.remove(lsnr);
        YLog.i(TAG, "unregisterListener size " + mLsnrs.size());
    }

    public synchronized void unregisterIpListener(IpAddressChangeListener lsnr) {
        mIpLsnrs.remove(lsnr);
        YLog.i(TAG, "unregister ip listener size " + mIpLsnrs.size());
    }

    public synchronized void registerNatStateChangeListener(NatStateChangedListener lsnr) {
        if (!mNatStateChangeLsnrs.contains(lsnr)) {
            mNatStateChangeLsnrs.add(lsnr);
        }
    }

    public synchronized void unregisterNatStateChangeListener(NatStateChangedListener lsnr) {
        mNatStateChangeLsnrs.remove(lsnr);
    }

    public synchronized void updateState() {
        boolean available = NetworkUtils.isNetworkAvailable(AppWrapper.getApp());
        boolean mobileNetwork = NetworkUtils.isUsingMobileNetwork(AppWrapper.getApp());
        // The first call stores the readings and notifies once; the comparison below then finds no
        // difference, so listeners are not called twice.
        if (mFirstTime) {
            mFirstTime = false;
            mAvailable = available;
            mUsingMobileNetwork = mobileNetwork;
            notifyState(mAvailable);
        }

        // Listeners receive only availability, so a switch between mobile and another network
        // while staying connected still calls them, with true.
        if (mAvailable != available || mUsingMobileNetwork != mobileNetwork) {
            mAvailable = available;
            mUsingMobileNetwork = mobileNetwork;
            notifyState(mAvailable);
        }
    }

    private void notifyState(boolean available) {
        for (NetworkStateListener lsnr : new ArrayList<>(mLsnrs)) {
            lsnr.onNetworkStateChanged(available);
        }
    }

    public synchronized void updateIp(String ip) {
        if (mIp == null || !mIp.equals(ip)) {
            YLog.i(TAG, "updateIp " + ip);
            mIp = ip;
            for (IpAddressChangeListener lsnr : new ArrayList<>(mIpLsnrs)) {
                lsnr.onIpAddressChanged(mIp);
            }
        }
    }

    public synchronized void updateNatState(int natType,String publicIp){
        // A change of type or of address notifies. A null publicIp leaves mNatAddress null, so
        // each later call notifies again.
        if(mNatType != natType || mNatAddress == null || !mNatAddress.equals(publicIp)){
            mNatType = natType;
            mNatAddress = publicIp;
            for(NatStateChangedListener lsnr : new ArrayList<>(mNatStateChangeLsnrs)){
                lsnr.onNatStateChanged(mNatType,mNatAddress);
            }
        }
    }

    public interface NetworkStateListener {
        void onNetworkStateChanged(boolean available);
    }

    public interface IpAddressChangeListener {
        void onIpAddressChanged(String ip);
    }

    public interface NatStateChangedListener{
        void onNatStateChanged(int natType,String publicIp);
    }
}
