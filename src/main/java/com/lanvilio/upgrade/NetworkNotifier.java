/*
 * Holds the last known network availability, mobile-network flag, IP address and NAT type and
 * address in one process-wide instance, and tells registered listeners when any of these changes.
 * Callers push updates in. updateState reads connectivity itself through NetworkUtils, while
 * updateIp and updateNatState take the new values as arguments. Each update compares against the
 * stored value and calls its own listener list only on a change. Every public method is
 * synchronized on the instance, so state and all three lists are guarded by one lock, and listener
 * callbacks run while that lock is held.
 */
package com.lanvilio.upgrade;

import java.util.ArrayList;
import com.lanvilio.videophone.util.NetworkUtils;

class NetworkNotifier {
    public interface NetworkStateListener {
        void onNetworkStateChanged(boolean isAvailable);
    }

    public interface IpAddressChangeListener {
        void onIpAddressChanged(String ip);
    }

    public interface NatStateChangedListener {
        void onNatStateChanged(int nat_type, String nat_ip);
    }

    private static final String TAG = NetworkNotifier.class.getSimpleName();
    /**
     * Register methods skip duplicates, so a listener is called at most once per change on its
     * list.
     */
    private ArrayList<NetworkStateListener> mLsnrs = new ArrayList<>();
    private ArrayList<IpAddressChangeListener> mIpLsnrs = new ArrayList<>();
    private ArrayList<NatStateChangedListener> mNatStateChangeLsnrs = new ArrayList<>();
    private boolean mAvailable;
    /**
     * Part of the change test in updateState: switching between mobile and non-mobile notifies
     * even when availability stays the same.
     */
    private boolean mUsingMobileNetwork;
    private String mIp;
    private boolean mFirstTime = true;
    private static NetworkNotifier sInstance;
    /**
     * The address starts as null, and a null stored address always counts as changed, so the first
     * updateNatState call always notifies.
     */
    private int mNatType = -1;
    private String mNatAddress;

    /**
     * Created lazily under the class lock, so concurrent first calls get the same instance.
     */
    public static synchronized NetworkNotifier getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkNotifier();
        }
        return sInstance;
    }

    public synchronized void registerNetworkStateListener(NetworkStateListener listener) {
        if (!mLsnrs.contains(listener)) {
            mLsnrs.add(listener);
        }
        UpdateWrapper.getInstance().printLog(TAG, "register network listener size " + mLsnrs.size());
    }

    public synchronized void registerIpListener(IpAddressChangeListener listener) {
        if (!mIpLsnrs.contains(listener)) {
            mIpLsnrs.add(listener);
        }
        UpdateWrapper.getInstance().printLog(TAG, "register ip listener size " + mIpLsnrs.size());
    }

    public synchronized void unregisterNetworkStateListener(NetworkStateListener listener) {
        mLsnrs.remove(listener);
        UpdateWrapper.getInstance().printLog(TAG, "unregisterListener size " + mLsnrs.size());
    }

    public synchronized void unregisterIpListener(IpAddressChangeListener listener) {
        mIpLsnrs.remove(listener);
        UpdateWrapper.getInstance().printLog(TAG, "unregister ip listener size " + mIpLsnrs.size());
    }

    public synchronized void registerNatStateChangeListener(NatStateChangedListener listener) {
        if (!mNatStateChangeLsnrs.contains(listener)) {
            mNatStateChangeLsnrs.add(listener);
        }
    }

    public synchronized void unregisterNatStateChangeListener(NatStateChangedListener listener) {
        mNatStateChangeLsnrs.remove(listener);
    }

    public synchronized void updateState() {
        boolean isAvailable = NetworkUtils.isNetworkAvailable(UpdateWrapper.getInstance().getApp());
        boolean isUsingMobileNetwork = NetworkUtils.isUsingMobileNetwork(UpdateWrapper.getInstance().getApp());
        // The first call always notifies, so listeners learn the starting state.
        // mUsingMobileNetwork is set here too, so the check below does not send a second notice
        // with the same availability.
        if (mFirstTime) {
            mFirstTime = false;
            mAvailable = isAvailable;
            mUsingMobileNetwork = isUsingMobileNetwork;
            notifyState(isAvailable);
        }
        // Example: the stored state is available=true, mobile=false; moving to mobile data reads
        // true/true, so listeners get onNetworkStateChanged(true) again.
        if (mAvailable != isAvailable || mUsingMobileNetwork != isUsingMobileNetwork) {
            mAvailable = isAvailable;
            mUsingMobileNetwork = isUsingMobileNetwork;

            notifyState(isAvailable);
            UpdateWrapper.getInstance().printLog(TAG, "network available:" + mAvailable
                    + ",isUsingMobileNetwork:" + mUsingMobileNetwork);
        }
    }

    /**
     * Runs under the caller's lock. Each loop walks a copy, so a listener may register or
     * unregister from inside its callback.
     */
    private void notifyState(boolean isAvailable) {
        for (NetworkStateListener listener : new ArrayList<>(mLsnrs)) {
            listener.onNetworkStateChanged(isAvailable);
        }
    }

    public synchronized void updateIp(String ip) {
        // A stored null counts as changed, so the first call notifies, and so does each repeated
        // call with null.
        if (mIp == null || !mIp.equals(ip)) {
            UpdateWrapper.getInstance().printLog(TAG, "updateIp " + ip);
            mIp = ip;
            for (IpAddressChangeListener listener : new ArrayList<>(mIpLsnrs)) {
                listener.onIpAddressChanged(mIp);
            }
        }
    }

    public synchronized void updateNatState(int nat_type, String nat_address) {
        // Notifies when either the type or the address differs; a null address passed in is stored
        // and makes the next call notify whatever its arguments.
        if (mNatType != nat_type || mNatAddress == null || !mNatAddress.equals(nat_address)) {
            mNatType = nat_type;
            mNatAddress = nat_address;
            for (NatStateChangedListener listener : new ArrayList<>(mNatStateChangeLsnrs)) {
                listener.onNatStateChanged(mNatType, mNatAddress);
            }
        }
    }
}
