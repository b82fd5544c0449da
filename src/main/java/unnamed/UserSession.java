package unnamed;

import com.talrivex.magnifier.model.gson.LoginModel;

/**
 * The logged-in user. The login is kept across restarts (LoginModel's saved JSON); the
 * password typed at login is kept in memory only.
 */
public class UserSession {

    private static UserSession instance;

    private LoginModel loginModel;
    private String password;

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
            instance.loginModel = LoginModel.getUser();
        }
        return instance;
    }

    public void login(LoginModel loginModel, String password) {
        this.password = password;
        setLoginModel(loginModel);
    }

    /**
     * The user as the server now describes it, kept and saved.
     */
    public void setLoginModel(LoginModel loginModel) {
        this.loginModel = loginModel;
        LoginModel.saveUser(loginModel);
    }

    public void clear() {
        loginModel = null;
        password = null;
        LoginModel.clearUser();
    }

    public boolean isLoggedIn() {
        return getToken() != null;
    }

    public String getToken() {
        if (loginModel == null || loginModel.getTokenInfo() == null) {
            return null;
        }
        return loginModel.getTokenInfo().getToken();
    }

    public String getUserId() {
        return loginModel == null ? null : loginModel.getUserInfo().getUserId();
    }

    /**
     * Whether the user has opened a real-money account.
     */
    public boolean isAccountOpened() {
        return loginModel != null && loginModel.getUserInfo().isAccountOpened();
    }

    public String getPassword() {
        return password;
    }
}
