/*
 * Connects an Android activity to Google Plus and Google Play Games through one GoogleApiClient
 * and reports each outcome to native code through the native callbacks at the end. The host
 * activity must forward onStart, onStop, onResume and onActivityResult to it. onStart connects,
 * and a failure that has a resolution is stored until googleApiLogin launches that resolution with
 * request code SIGN_IN. After the resolution returns, the client reconnects, and onConnected loads
 * the visible people and the profile. Loading the profile chains into LoadAchievements, which
 * alone reports sign-in success and fills the step map that IncrementAchievements measures
 * against.
 */
package com.valmenix.Library;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.HashMap;

/**
 * Serves as the client's connection callbacks and failure listener, and as the result callback for
 * the visible-people load started in onConnected.
 */
@SuppressLint("ValidFragment")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GoogleApiHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<People.LoadPeopleResult> {

    /**
     * Profile read in getProfileInformation; null until then and again after googleApiLogout,
     * which makes getUserID return an empty string.
     */
    private Person _currentPerson = null;
    /**
     * Set true when googleApiLogin starts a sign-in, and false once a resolution returns OK or the
     * client connects.
     */
    boolean _signedInUser;
    /**
     * Last connection failure that had a resolution, kept so googleApiLogin can launch it; only
     * googleApiLogout clears it.
     */
    ConnectionResult _connectionResult = null;
    /**
     * True while a sign-in resolution activity is open; while it is set, onConnectionFailed does
     * not replace the stored result.
     */
    boolean _intentInProgress;
    /**
     * Gates most of the console tracing below; some prints in onResult, IncrementAchievements and
     * the leaderboard callbacks run regardless.
     */
    boolean _debugLog = true;

    private GoogleApiClient _googleApiClient;
    /**
     * Request code of the sign-in resolution; onActivityResult acts only on this code.
     */
    private static final int SIGN_IN = 0;

    private static final String TAG = "Google Api";

    /**
     * Maps each achievement id to the step count known here; LoadAchievements rebuilds it and
     * IncrementAchievements advances it.
     */
    private HashMap<String, Integer> _achievementMap = new HashMap<String, Integer>();
    /**
     * Request codes for the achievement, leaderboard and Play Services screens; onActivityResult
     * takes no action for any of them.
     */
    private static final int REQUEST_ACHIEVEMENTS = 1;
    private static final int REQUEST_LEADERBOARDS = 2;
    private static final int REQUEST_PLAY_SERVICES = 3;

    private Activity _activity;
    /**
     * Builds the client with both the Plus and Games APIs and their scopes but does not connect;
     * connecting starts in onStart, and nativeInitialize runs only after the client exists.
     */
    public GoogleApiHelper(Activity ac, Bundle savedInstanceState) {
        if(_debugLog)
            System.out.println("Constructure");

        _activity = ac;
        _googleApiClient = new GoogleApiClient.Builder(_activity)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                .addApi(Plus.API, Plus.PlusOptions.builder().build()).addApi(Games.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN).addScope(Games.SCOPE_GAMES).build();

        nativeInitialize();

    }

    public void onStart() {
        if(_debugLog)
            System.out.println("onStart");

        // A second connect is skipped while one is already in flight.
        if (!_googleApiClient.isConnecting()) {
            if(_debugLog)
                System.out.println("onStart : not connecting");

            // google api connect
            _googleApiClient.connect();
        } else {
            if(_debugLog)
                System.out.println("onStart : connecting");
        }
    }

    public void onPause() {
        if(_debugLog)
            System.out.println("onPause");
    }

    public void onStop() {
        if(_debugLog)
            System.out.println("onStop");

        // Disconnects only an established connection; a client that is still connecting is left as
        // it is.
        if (_googleApiClient.isConnected()) {
            if(_debugLog)
                System.out.println("onStop : connected");
            _googleApiClient.disconnect();
        } else {
            if(_debugLog)
                System.out.println("onStop : not connected");
        }
    }

    public void onResume() {
        if(_debugLog)
            System.out.println("onResume");

        // When Play Services is missing or unusable, the library's error dialog is shown, and
        // cancelling that dialog finishes the host activity.
        int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(_activity);
        if(code != ConnectionResult.SUCCESS) {
            if(_debugLog)
                System.out.println("onResume : not avilable");
            GooglePlayServicesUtil.getErrorDialog(code, _activity, REQUEST_PLAY_SERVICES, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    _activity.finish();
                }
            }).show();
        } else {
            if(_debugLog)
                System.out.println("onResume : avilable");
        }
    }

    public void googleApiLogin() {
        if(_debugLog)
            System.out.println("googleApiLogin");
        // Login is refused while a connect is in flight, and native is told so with error code 0.
        if(!_googleApiClient.isConnecting()) {
            if(_debugLog)
                System.out.println("googleApiLogin : not connecting");

            _signedInUser = true;
            resolveSignInError();
        } else {
            if(_debugLog)
                System.out.println("googleApiLogin : connecting");
            nativeSignInErrorCallback(0);
        }
    }

    /**
     * With a stored failure that has a resolution, it launches that resolution and marks an intent
     * in progress; if launching throws, it clears the flag and reconnects. With no stored failure
     * it only connects, and onConnectionFailed merely stores a failure from that attempt, so
     * opening its resolution takes a further googleApiLogin. A stored failure without a resolution
     * leads to no action and no native callback.
     */
    private void resolveSignInError() {
        if(_debugLog)
            System.out.println("resolveSignInError");

        if(_connectionResult != null) {
            if(_debugLog)
                System.out.println("resolveSignInError : connection result not null");
            if (_connectionResult.hasResolution()) {
                try {
                    if(_debugLog)
                        System.out.println("resolveSignInError : startResolutionForResult");
                    _intentInProgress = true;
                    _connectionResult.startResolutionForResult(_activity, SIGN_IN);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                    if(_debugLog)
                        System.out.println("resolveSignInError : connect");
                    _intentInProgress = false;
                    _googleApiClient.connect();
                }
            } else {
                if(_debugLog)
                    System.out.println("resolveSignInError : no resolution");
            }
        } else {
            if(_debugLog)
                System.out.println("resolveSignInError : connection result null");

            _intentInProgress = false;
            _googleApiClient.connect();
        }
    }

    /**
     * Only the SIGN_IN request is handled, and any other code falls through. It returns false in
     * every case.
     */
    public boolean onActivityResult(int requestCode, int responseCode, Intent intentReturnedData) {
        if(_debugLog)
            System.out.println("onActivityResult");
        if (requestCode == SIGN_IN) {
            if(_debugLog)
                System.out.println("onActivityResult : request code sign in");

            // Cancelling reports to native and does not reconnect, so the next attempt needs
            // googleApiLogin. The resolution is closed, so the next failure is stored again.
            if (responseCode == Activity.RESULT_CANCELED) {
                if(_debugLog)
                    System.out.println("onActivityResult : response code canceled");
                _intentInProgress = false;
                nativeSignInCancelCallback();
            } else {
                // OK and any other non-cancel code both clear the in-progress flag and reconnect
                // unless a connection is already under way; only non-OK codes are toasted, and
                // only in debug mode.
                if (responseCode == Activity.RESULT_OK) {
                    if(_debugLog)
                        System.out.println("onActivityResult : response code ok");
                    _signedInUser = false;
                } else {
                    if(_debugLog) {
                        System.out.println("onActivityResult : response code error - " + responseCode);
                        Toast.makeText(_activity, "response code error - " + responseCode, Toast.LENGTH_LONG).show();
                    }
                }

                _intentInProgress = false;
                if (!_googleApiClient.isConnecting() && !_googleApiClient.isConnected()) {
                    if(_debugLog)
                        System.out.println("onActivityResult : connect");
                    _googleApiClient.connect();
                } else {
                    if(_debugLog)
                        System.out.println("onActivityResult : already connecting or connected");
                }
            }
        }
        return false;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if(_debugLog)
            System.out.println("onConnected");
        _signedInUser = false;
        // The people load reports later to onResult below, while getProfileInformation runs at
        // once and chains into LoadAchievements.
        Plus.PeopleApi.loadVisible(_googleApiClient, null).setResultCallback(this);
        getProfileInformation();

    }

    @Override
    public void onConnectionSuspended(int cause) {
        if(_debugLog)
            System.out.println("onConnectionSuspended");

        // Reconnects as soon as the connection is suspended.
        if (_googleApiClient != null)
            _googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if(_debugLog)
            System.out.println("onConnectionFailed");

        // googleApiLogin cannot fix a failure without a resolution, so this failure is shown and
        // reported with its error code but not stored, and any older stored result stays in place.
        if (!result.hasResolution()) {
            if(_debugLog)
                System.out.println("onConnectionFailed : no resolution");
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), _activity, REQUEST_PLAY_SERVICES).show();
            nativeSignInErrorCallback(result.getErrorCode());
            return;
        }

        // While a resolution is open, later failures are ignored so the one being resolved is not
        // replaced.
        if (!_intentInProgress) {
            if(_debugLog)
                System.out.println("onConnectionFailed : not intent in progress");
            _connectionResult = result;
        } else {
            if(_debugLog)
                System.out.println("onConnectionFailed : intent in progress");
        }
    }

    public void googleApiLogout() {
        if(_debugLog)
            System.out.println("googleApiLogout");

        // The empty branch makes a missing client a no-op.
        if (_googleApiClient == null) {
        } else if (_googleApiClient.isConnected()) {
            if(_debugLog)
                System.out.println("googleApiLogout : connected");
            Plus.AccountApi.clearDefaultAccount(_googleApiClient);
            Games.signOut(_googleApiClient);
            _currentPerson = null;
            // Dropping the stored result means the next googleApiLogin connects first instead of
            // reusing an old resolution.
            _connectionResult = null;
            _googleApiClient.disconnect();
        } else {
            if(_debugLog)
                System.out.println("googleApiLogout : not connected");
        }
    }

    public boolean googleApiConnected() {
        return (_googleApiClient != null) ? _googleApiClient.isConnected() : false;
    }

    @Override
    public void onResult(People.LoadPeopleResult peopleData) {
        if(_debugLog)
            System.out.println("onResult");

        // On success the visible people are only printed; on failure the user is signed out and
        // native receives error code 0.
        if (peopleData.getStatus().isSuccess()) {
            System.out.println(peopleData.toString());
            try {
                PersonBuffer personBuffer = peopleData.getPersonBuffer();
                int count = personBuffer.getCount();
                for (int i = 0; i < count; i++)
                    System.out.println("Display name : " + personBuffer.get(i).getDisplayName());
                personBuffer.release();
            } finally {
                System.out.println("Error requesting visible circles : " + peopleData.getStatus().toString());
            }
        } else {
            System.out.println("Error requesting visible circles : " + peopleData.getStatus().toString());
            googleApiLogout();
            nativeSignInErrorCallback(0);
        }
    }

    public void getProfileInformation() {
        if(_debugLog)
            System.out.println("getProfileInformation");

        try {
            // Reads the signed-in profile synchronously. A null profile is reported to native as
            // error code 0, while an exception is only printed and sends no native callback.
            _currentPerson = Plus.PeopleApi.getCurrentPerson(_googleApiClient);
            if (_currentPerson != null) {
                if(_debugLog) {
                    System.out.println("getProfileInformation : get currentPerson");
                    System.out.println("getProfileInformation : get currentPerson : " + _currentPerson.getId());
                }
                LoadAchievements();
            } else {
                if(_debugLog)
                    System.out.println("getProfileInformation : currentPerson null");
                nativeSignInErrorCallback(0);
            }

        } catch (Exception e) {
            if(_debugLog)
                System.out.println("getProfileInformation : exception");
            e.printStackTrace();
        }
    }

    public String getUserID() {
        return (_currentPerson != null) ? _currentPerson.getId() : "";
    }

    /**
     * Clears the map, then reloads achievements from the server because reload is true. The map is
     * refilled only in the asynchronous callback, so until that returns IncrementAchievements sees
     * no stored steps. A null client skips everything, including any native callback.
     */
    public void LoadAchievements() {
        if(_debugLog)
            System.out.println("LoadAchievements");

        if (_googleApiClient != null) {
            _achievementMap.clear();
            boolean reload = true;
            Games.Achievements.load(_googleApiClient, reload).setResultCallback(
                    new ResultCallback<Achievements.LoadAchievementsResult>() {
                        @Override
                        public void onResult(Achievements.LoadAchievementsResult rs) {
                            if(_debugLog)
                                System.out.println("LoadAchievements : onResult");

                            // Only STATUS_OK fills the map and reports sign-in success; any other
                            // status reports error code 0.
                            if (rs.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                                if(_debugLog)
                                    System.out.println("LoadAchievements : onResult : status ok");
                                AchievementBuffer buffers = rs.getAchievements();

                                for (int i = 0; i < buffers.getCount(); i++) {
                                    Achievement achievement = buffers.get(i);
                                    if (achievement != null) {
                                        // The try stops one achievement whose steps cannot be read
                                        // from ending the rest of the loop.
                                        try {
                                            _achievementMap.put(achievement.getAchievementId(), achievement.getCurrentSteps());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // Released after the loop because the map keeps only ids and
                                // counts.
                                buffers.release();
                                nativeSignInSuccessCallback();
                            } else {
                                if(_debugLog)
                                    System.out.println("LoadAchievements : onResult : status not ok");
                                nativeSignInErrorCallback(0);
                            }
                        }
                    });
        }

    }

    public void UnlockAchievements(String achievementID) {
        // An empty id or a missing client is skipped, with no callback.
        if (_googleApiClient != null && achievementID.length() > 0) {
            Games.Achievements.unlock(_googleApiClient, achievementID);
        }
    }

    /**
     * With cumulative set, num is the amount to add; otherwise it is the target total, and only
     * its difference from the stored steps is sent. Example: with 3 stored, a non-cumulative num
     * of 5 sends 2 and stores 5, while num 2 gives -1 and sends nothing. Native is told in every
     * case, without waiting for the server.
     */
    public void IncrementAchievements(String achievementID, int num, boolean cumulative) {
        System.out.println("achievement id : "+ achievementID + ", num : " + num);
        // An id not yet in the map starts at zero steps.
        if(!_achievementMap.containsKey(achievementID))
            _achievementMap.put(achievementID, 0);

        if(!cumulative)
            num -= _achievementMap.get(achievementID);

        if(num <= 0) {
            nativeIncreaseAchievementCallback();
            return;
        }

        Games.Achievements.incrementImmediate(_googleApiClient, achievementID, num);
        // The map is advanced at once by the amount sent.
        _achievementMap.put(achievementID, _achievementMap.get(achievementID) + num);
        nativeIncreaseAchievementCallback();
    }

    public void ShowAllAchievements() {
        _activity.startActivityForResult(Games.Achievements.getAchievementsIntent(_googleApiClient),
                REQUEST_ACHIEVEMENTS);
    }

    /**
     * Valid only for a non-null STATUS_OK result that carries a score.
     */
    private boolean isScoreResultValid(final Leaderboards.LoadPlayerScoreResult scoreResult) {
        return scoreResult != null && GamesStatusCodes.STATUS_OK == scoreResult.getStatus().getStatusCode()
                && scoreResult.getScore() != null;
    }

    /**
     * Chains three asynchronous steps: a load of the player's all-time public score, then a submit
     * of score inside that callback, and once the submit returns, GetBestLeaderboard.
     */
    public void SubmitScore(final String leaderboardID, final long score, boolean mobile) {
        Games.Leaderboards.loadCurrentPlayerLeaderboardScore(_googleApiClient, leaderboardID,
                LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).setResultCallback(
                new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {

                    @Override
                    public void onResult(Leaderboards.LoadPlayerScoreResult resultScore) {
                        System.out.println("Submit score " + leaderboardID + " : " + score);
                        Games.Leaderboards.submitScoreImmediate(_googleApiClient, leaderboardID, score)
                                .setResultCallback(new ResultCallback<Leaderboards.SubmitScoreResult>() {
                                    @Override
                                    public void onResult(Leaderboards.SubmitScoreResult resultScore) {
                                        GetBestLeaderboard(leaderboardID);
                                    }
                                });
                    }
                });
    }

    /**
     * Reports the player's all-time public score and rank to native, each cast to int; nothing is
     * reported when the result fails isScoreResultValid.
     */
    public void GetBestLeaderboard(String leaderboardID) {
        Games.Leaderboards.loadCurrentPlayerLeaderboardScore(_googleApiClient, leaderboardID,
                LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).setResultCallback(
                    new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {

                        @Override
                        public void onResult(Leaderboards.LoadPlayerScoreResult resultScore) {
                            // skip when not signed in or no score has been recorded yet
                            if (isScoreResultValid(resultScore)) {
                                System.out.println("best score : " + resultScore.getScore().getRawScore());
                                System.out.println("best rank : " + resultScore.getScore().getRank());

                                nativeBestScoreCallback((int)resultScore.getScore().getRawScore(), (int)resultScore.getScore().getRank());
                            }
                        }
                    });
    }

    /**
     * The result of this screen comes back through onActivityResult with REQUEST_LEADERBOARDS,
     * which that method does not act on.
     */
    public void ShowAllLeaderboards() {
        _activity.startActivityForResult(Games.Leaderboards
                .getAllLeaderboardsIntent(_googleApiClient), REQUEST_LEADERBOARDS);
    }

    public void ShowLeaderboard(String leaderboardID) {
        _activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(
                _googleApiClient, leaderboardID), REQUEST_LEADERBOARDS);
    }

    /**
     * These are implemented in native code; each sign-in, achievement and leaderboard outcome
     * above is reported through one of them.
     */
    private native void nativeInitialize();

    private native void nativeSignInCancelCallback();
    private native void nativeSignInSuccessCallback();
    private native void nativeSignInErrorCallback(int errorCode);

    private native void nativeIncreaseAchievementCallback();

    private native void nativeSubmitScoreCallback();
    private native void nativeBestScoreCallback(int score, int rank);

}
