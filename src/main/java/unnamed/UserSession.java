package unnamed;

import android.content.Context;

import com.sobot.chat.api.model.Information;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.account.AccountInfoListModel;
import com.talrivex.magnifier.model.newmodel.account.CheckBankCard;
import com.talrivex.magnifier.model.newmodel.finance.UserFinances;
import com.talrivex.magnifier.model.newmodel.withdraw.WithdrawLimited;

import java.util.List;

/**
 * The logged-in user. The login is kept across restarts (LoginModel's saved JSON), and so is
 * the password typed at login.
 */
public class UserSession {

    private static UserSession instance;

    private LoginModel loginModel;
    private String password;
    private UserFinances userFinances;
    private int positionType;

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
            instance.loginModel = LoginModel.getUser();
            instance.password = LocalPreferences.getInstance().getPassword();
        }
        return instance;
    }

    public void login(LoginModel loginModel, String password) {
        setPassword(password);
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
        setPassword(null);
        userFinances = null;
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

    /**
     * The trading account is the user's own: its id is the user id.
     */
    public String getAccountId() {
        return getUserId();
    }

    public String getNickName() {
        return loginModel == null ? null : loginModel.getUserInfo().getNickName();
    }

    public String getSignature() {
        return loginModel == null ? null : loginModel.getUserInfo().getSignature();
    }

    public String getAvatarUrl() {
        return loginModel == null ? null : loginModel.getUserInfo().getHeadPic();
    }

    public boolean isRightFundEnabled() {
        return loginModel != null && loginModel.getUserInfo().isRightFundEnabled();
    }

    /**
     * The balances last loaded from the server, or null before the first load.
     */
    public UserFinances getUserFinances() {
        return userFinances;
    }

    public void setUserFinances(UserFinances userFinances) {
        this.userFinances = userFinances;
    }

    /**
     * The direction (1 long, 2 short) last chosen for an order.
     */
    public void setPositionType(int positionType) {
        this.positionType = positionType;
    }

    public String getPassword() {
        return password;
    }

    public void setNickName(String nickName) {
        loginModel.getUserInfo().setNickName(nickName);
    }

    public void setSignature(String signature) {
        loginModel.getUserInfo().setSignature(signature);
    }

    public void setAvatarUrl(String avatarUrl) {
        loginModel.getUserInfo().setHeadPic(avatarUrl);
    }

    public void setPassword(String password) {
        this.password = password;
        LocalPreferences.getInstance().putPassword(password);
    }

    /**
     * Saves the user as it now stands, so that a restart finds the changes.
     */
    public void save() {
        LoginModel.saveUser(loginModel);
    }

    // Withdrawals: the limits, the CNY rate, the bound card and the identity check last loaded.
    private WithdrawLimited withdrawLimited;
    private double exchangeRate;
    private CheckBankCard checkBankCard;
    private int useStatus;

    public WithdrawLimited getWithdrawLimited() {
        return withdrawLimited;
    }

    public void setWithdrawLimited(WithdrawLimited withdrawLimited) {
        this.withdrawLimited = withdrawLimited;
    }

    /**
     * Yuan per dollar.
     */
    public double getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(double exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public CheckBankCard getCheckBankCard() {
        return checkBankCard;
    }

    public void setCheckBankCard(CheckBankCard checkBankCard) {
        this.checkBankCard = checkBankCard;
    }

    /**
     * The identity check: 0 none, 1 pending, 2 passed, 3 failed.
     */
    public void setUseStatus(int useStatus) {
        this.useStatus = useStatus;
    }

    // Account tab: the account rows last loaded, and the user as customer service sees him.
    private List<AccountInfoListModel> accountList;

    public void setAccountList(List<AccountInfoListModel> accountList) {
        this.accountList = accountList;
    }

    public Information getChatInformation(Context context) {
        return new Information();
    }
}
