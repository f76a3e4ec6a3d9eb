package com.ralverex.expansion;

import com.ralverex.FriendsApplication;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Downloader service for the OBB file. The public key comes from game preferences, and
 * ExpansionAlarmReceiver is named as the alarm receiver.
 */
public class ExpansionDownloaderService extends DownloaderService {
  // Salt for the license policy obfuscator
  private static final byte[] SALT = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0 };

  @Override
  public String getPublicKey() {
    return FriendsApplication.GetGamePreferences().GetPublicKey();
  }

  @Override
  public byte[] getSALT() {
    return SALT;
  }

  @Override
  public String getAlarmReceiverClassName() {
    return ExpansionAlarmReceiver.class.getName();
  }
}
