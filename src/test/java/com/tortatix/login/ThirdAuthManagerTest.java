package com.tortatix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.google.android.gms.games.Games;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKAuthActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThirdAuthManagerTest {

    private Activity host;
    private final List<String> heard = new ArrayList<>();
    private final ThirdAuthListener listener = new ThirdAuthListener() {
        @Override
        public void onLoginSuccess(String userId, String accessToken, String name, String email, String url, String googleId) {
            // One string per success, joined with "|". An empty googleId leaves a trailing "|", as
            // in "g-8|…|bo.png|".
            heard.add(String.join("|", userId, accessToken, name, email, url, googleId));
        }

        @Override
        public void onLoginCancel() {
            heard.add("cancel");
        }

        @Override
        public void onLoginFail(Exception exception) {
            heard.add("fail");
        }
    };

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // VK must be initialized before ThirdAuthManager starts a VK login.
        VK.initialize(host);
        // Each provider's screen answers with these fixed accounts unless cancelNext or failNext
        // was called.
        FacebookActivity.setUser("fb-7", "fb-token-7", "Ann Lee", "ann@mail.example");
        SignInHubActivity.setAccount("g-8", "g-id-token-8", "Bo Chan", "bo@mail.example", "https://photos.example/bo.png");
        Games.setPlayerId("player-9");
        VKAuthActivity.setUser(4242, "vk-token-4242", "ivan@mail.example", "Ivan", "Petrov", "https://photos.example/ivan.jpg");
    }

    /** Logs in as the SDK does, runs the provider's screen and forwards its result like ActivityLogin. */
    private void login(String type) throws Exception {
        ThirdAuthManager.getInstance().login(host, type, listener);
        StartedScreen screen = StartedScreen.run(host);
        // The result is forwarded by hand, since no real ActivityLogin receives it in this test.
        ThirdAuthManager.getInstance().onActivityResult(screen.requestCode, screen.resultCode, screen.data);
        // Listener calls may be posted to the main looper, so it is run before heard is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void facebookDeliversTheAccountWithItsGraphPicture() throws Exception {
        login("fb");
        // The picture URL is built from the Facebook id at width 200 and height 150, not taken
        // from the account.
        assertEquals(Arrays.asList("fb-7|fb-token-7|Ann Lee|ann@mail.example|https://graph.facebook.com/fb-7/picture?width=200&height=150|"), heard);
        // The token is dropped so the next login shows the dialog again.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void googleDeliversTheAccountAndIdToken() throws Exception {
        login("google");
        assertEquals(Arrays.asList("g-8|g-id-token-8|Bo Chan|bo@mail.example|https://photos.example/bo.png|"), heard);
    }

    @Test
    public void playGamesDeliversThePlayerIdWithTheGoogleId() throws Exception {
        login("gp");
        // For "gp", userId is the Play Games player id and the last field carries the Google
        // account id; the token and profile stay Google's.
        assertEquals(Arrays.asList("player-9|g-id-token-8|Bo Chan|bo@mail.example|https://photos.example/bo.png|g-8"), heard);
    }

    @Test
    public void vkDeliversTheUsersGetProfile() throws Exception {
        login("vk");
        // The name is last name then first name with no separator: "Petrov" + "Ivan" gives
        // "PetrovIvan".
        assertEquals(Arrays.asList("4242|vk-token-4242|PetrovIvan|ivan@mail.example|https://photos.example/ivan.jpg|"), heard);
        assertEquals(false, VK.isLoggedIn());
    }

    @Test
    public void cancelledSignInReachesOnLoginCancel() throws Exception {
        // cancelNext and failNext act on one login each. The four results arrive in the order the
        // logins ran.
        FacebookActivity.cancelNext();
        login("fb");
        SignInHubActivity.cancelNext();
        login("google");
        SignInHubActivity.cancelNext();
        login("gp");
        VKAuthActivity.cancelNext();
        login("vk");
        assertEquals(Arrays.asList("cancel", "cancel", "cancel", "cancel"), heard);
    }

    @Test
    public void failedSignInReachesOnLoginFail() throws Exception {
        FacebookActivity.failNext();
        login("fb");
        SignInHubActivity.failNext();
        login("google");
        SignInHubActivity.failNext();
        login("gp");
        VKAuthActivity.failNext();
        login("vk");
        assertEquals(Arrays.asList("fail", "fail", "fail", "fail"), heard);
    }
}
