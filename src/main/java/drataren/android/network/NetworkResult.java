package drataren.android.network;

/**
 * What a NetworkReceiver leaves behind after reading a response.
 */
public abstract class NetworkResult {
}
