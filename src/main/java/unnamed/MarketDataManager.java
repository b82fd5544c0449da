/*
 * Runs the market-quote TCP client: loadAddresses fetches the quote server list over HTTP and
 * starts the client with it, or with a fallback host when the list is missing or the request
 * fails. Each time the client connects, onActive logs in to that address, and every connection
 * after the first is reported to the callback as a reconnect. Quote subscriptions and session
 * commands are sent as TmsCmdFactory commands on RxJava schedulers, and their results are only
 * logged. Incoming quotes and commands reach the single QuotaCallback on the main thread by
 * subscribing to dataStream, which is set in loadAddresses, so that method must run before data
 * can arrive.
 */
package unnamed;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.lt.tmsclient.cmd.factory.TmsCmdFactory;
import com.lt.tmsclient.listener.MarketDataListener;
import com.lt.tmsclient.mdata.bean.LoginRequest;
import com.lt.tmsclient.mdata.bean.MktSubscribeRequest;
import com.lt.tmsclient.mdata.bean.MktUnSubscribeRequest;
import com.lt.tmsclient.tcp.client.NettyTcpClientStartup;
import com.lt.tmsclient.tcp.client.bean.QuotaServer;
import com.talrivex.magnifier.App;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.socket.QuotaAddress;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 行情管理器
 */
public class MarketDataManager {

    private static final String TAG = "tcp-ip";

    private static volatile MarketDataManager instance;

    /**
     * Lazily created on first call. The lock keeps two threads from each building an instance,
     * and the volatile field keeps a thread from seeing one half built.
     */
    public static MarketDataManager getInstance() {
        if (instance == null) {
            synchronized (MarketDataManager.class) {
                if (instance == null) {
                    instance = new MarketDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Emits one placeholder item per subscriber on an io thread and delivers it on the main
     * thread; the listener subscribes once per incoming message only to move its work onto the
     * main thread.
     */
    private Observable dataStream;

    /**
     * Only one callback at a time. subscribe replaces it and unsubscribe clears it.
     */
    private QuotaCallback callback;

    private MarketDataManager() {
    }

    /**
     * 加载行情地址
     */
    public void loadAddresses() {
        // 直接请求行情地址列表失败时，返回默认地址
        Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter emitter) throws Exception {
                RequestBuilder builder = new RequestBuilder<ListResponse<QuotaAddress>>();
                // The response body is parsed by Gson as a ListResponse of QuotaAddress.
                GsonRequest request = builder.url(ApiUrls.buildUrl("/config/getTheAddressNew"))
                        .type(new TypeToken<ListResponse<QuotaAddress>>() {
                        }.getType())
                        .callback(new HttpCallbacks.ResponseCallback<ListResponse<QuotaAddress>>() {
                            @Override
                            public void onResponse(ListResponse<QuotaAddress> response) {
                                // Only a successful response with data yields a server list;
                                // otherwise startClient gets null and uses the fallback host.
                                if (response.isSuccess() && response.hasData()) {
                                    startClient(QuotaAddress.toQuotaList(response.getData()));
                                } else {
                                    startClient((List<QuotaServer>) null);
                                }
                            }
                        })
                        .errorHandler(new LoadingErrorHandler() {
                            @Override
                            public void onError(VolleyError error) {
                                // The base handler runs first, then the client starts with the
                                // fallback host, so a failed lookup still connects.
                                super.onError(error);
                                startClient((List<QuotaServer>) null);
                            }
                        }).build();

                // Sent tagged with TAG; the start message below is emitted right after sending,
                // not after the response.
                request.send(TAG);

                //noinspection unchecked
                emitter.onNext(" ----- start ---- ");
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                    }

                    @Override
                    public void onNext(@NonNull Object o) {
                        Logger.info(TAG, o);
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });

        //noinspection unchecked
        dataStream = Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(@NonNull ObservableEmitter emitter) throws Exception {
                // Emits without completing or failing, so each subscriber gets exactly this one
                // item.
                emitter.onNext("---");
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 订阅行情
     */
    public void subscribe(QuotaCallback callback, final String... codes) {
        // The callback is replaced even when codes is empty, in which case no command is sent.
        this.callback = callback;

        if (codes.length == 0) return;

        // One request per code, in the given order, all sent in a single command.
        final ArrayList<MktSubscribeRequest> requests = new ArrayList<>();
        for (String code : codes) {
            requests.add(new MktSubscribeRequest(code));
        }
        // Sent on the single scheduler's one thread, as unsubscribe's are, so the commands reach the
        // server in the order they were called. The result is only logged, so the caller is not
        // told whether the command went out.
        Observable.just(requests)
                .map(new Function() {
                    @Override
                    public Object apply(@NonNull Object o) throws Exception {
                        return sendSubscribe((ArrayList<MktSubscribeRequest>) o);
                    }

                    public Object sendSubscribe(@NonNull ArrayList<MktSubscribeRequest> requests) throws Exception {
                        // An exception here goes to the empty onError and is dropped.
                        TmsCmdFactory.newSubMarketDataCmd(requests).execute();
                        return "subscribeQuota";
                    }
                })
                .subscribeOn(Schedulers.single())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                    }

                    @Override
                    public void onNext(@NonNull Object o) {
                        Logger.debug(TAG, "onNext = " + o);
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 取消订阅
     */
    public void unsubscribe(String... unCodes) {
        ArrayList<MktUnSubscribeRequest> list = new ArrayList<>();
        for (String unCode : unCodes) {
            list.add(new MktUnSubscribeRequest(unCode));
        }

        // Cleared before the command is sent, so quotes that are still arriving are no longer
        // delivered; with no codes, an empty cancel command is still sent.
        callback = null;
        Observable.just(list)
                .map(new Function() {
                    @Override
                    public Object apply(@NonNull Object o) throws Exception {
                        return sendUnsubscribe((ArrayList<MktUnSubscribeRequest>) o);
                    }

                    public Object sendUnsubscribe(@NonNull ArrayList<MktUnSubscribeRequest> list) throws Exception {
                        TmsCmdFactory.cancelSubMarketDataCmd(list).execute();
                        return "unSubscribeQuota";
                    }
                })
                .subscribeOn(Schedulers.single())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                    }

                    @Override
                    public void onNext(@NonNull Object o) {
                        Logger.debug(TAG, "onNext = " + o);
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 关闭
     */
    public void shutdown() {
        // Resetting the count makes onActive treat the next connection as a first connect, with no
        // reconnect report.
        connectCount = 0;
        sendCommand("shutDown");
    }

    /**
     * 启动服务
     */
    public void login() {
        // Logs in with device details but no address, unlike the login that onActive triggers
        // through sendLogin.
        sendCommand("launch");
    }

    /**
     * 登陆
     */
    private void sendLogin(String address) {
        // Runs on an io thread, and failures reach the empty onError and are dropped.
        Observable.just(address)
                .map(new Function() {
                    @Override
                    public Object apply(@NonNull Object o) throws Exception {
                        return sendLoginCmd((String) o);
                    }

                    public Object sendLoginCmd(@NonNull String address) throws Exception {
                        // The login targets the address the client has just connected to, with
                        // freshly built device details.
                        TmsCmdFactory.newLoginCmd(address, buildLoginRequest()).execute();
                        return "userLaunch";
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                    }

                    @Override
                    public void onNext(@NonNull Object o) {
                        Logger.debug(TAG, "onNext = " + o);
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 登出
     */
    public void logout() {
        // Sends the same logout command as loginElsewhere; only the logged result name differs.
        sendCommand("exit");
    }

    /**
     * 其他设备登陆
     */
    public void loginElsewhere() {
        sendCommand("otherLaunch");
    }

    /**
     * 触发连接事件
     */
    private void sendCommand(String key) {
        // Unlike subscribe and unsubscribe, these commands run on io threads, so their order
        // relative to each other is not fixed.
        Observable.just(key)
                .map(new Function() {
                    @Override
                    public Object apply(@NonNull Object o) throws Exception {
                        return runCommand((String) o);
                    }

                    public Object runCommand(@NonNull String key) throws Exception {
                        String result = "";
                        // Only the four keys passed by this class's methods are handled; any other
                        // key does nothing and logs an empty result.
                        switch (key) {
                            case "shutDown":
                                TmsCmdFactory.shutdown();
                                result = "shutDown";
                                break;
                            case "launch":
                                TmsCmdFactory.newLoginCmd(buildLoginRequest()).execute();
                                result = "userLaunch";
                                break;
                            case "otherLaunch":
                                TmsCmdFactory.loginOutCmd(buildLoginRequest()).execute();
                                result = "userOtherLaunch";
                                break;
                            case "exit":
                                TmsCmdFactory.loginOutCmd(buildLoginRequest()).execute();
                                result = "userExit";
                                break;
                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                    }

                    @Override
                    public void onNext(@NonNull Object o) {
                        Logger.debug(TAG, "onNext = " + o);
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 创建登陆协议
     */
    private LoginRequest buildLoginRequest() {
        // Built fresh for every login or logout, so the IP, access mode and carrier are read at
        // that moment.
        LoginRequest request = new LoginRequest();
        String versionName = AppInfoUtils.getVersionName(App.getContext());
        String ip = DeviceInfoUtils.getIpAddress();
        String imei = DeviceInfoUtils.getImei();
        String device = DeviceUtils.getDeviceModel();
        String carrier = DeviceInfoUtils.getCarrierOperator();

        request.setRecordAccessMode(DeviceInfoUtils.getAccessMode(App.getContext()));
        request.setRecordVersion(versionName);
        request.setRecordIP(ip);
        request.setRecordCarrierOperator(carrier);
        // The login mode is always this fixed phone-number label.
        request.setRecordLoginMode("手机号登录");
        request.setRecordImei(imei);
        request.setRecordDevice(device);
        return request;
    }

    /**
     * 当前链接的次数
     */
    private int connectCount = 0;

    /**
     * 监听行情
     */
    private MarketDataListener marketDataListener = new MarketDataListener() {
        // Called by the TCP client; the message is logged, then passed on the main thread to the
        // callback if one is set at that time.
        @Override
        public void onMarketData(final String marketData) {
            Logger.debug(TAG, "  <<--  " + marketData);
            dataStream.subscribe(new Observer() {
                @Override
                public void onSubscribe(@NonNull Disposable disposable) {

                }

                @Override
                public void onNext(@NonNull Object o) {
                    // Read on the main thread when the item arrives, so a callback cleared by
                    // unsubscribe in between gets nothing.
                    if (callback != null) {
                        callback.onMarketData(marketData);
                    }
                }

                @Override
                public void onError(@NonNull Throwable throwable) {

                }

                @Override
                public void onComplete() {

                }
            });
        }

        @Override
        public void onActive(String address) {
            Logger.debug(TAG, "onActive = " + address);
            // Reconnect is reported before the count rises and before logging in again. The
            // callback is read once, as the main thread may clear it meanwhile.
            QuotaCallback current = callback;
            // The first connection after creation or shutdown has a count of zero and reports
            // nothing; each later one reports a reconnect.
            if (connectCount > 0 && current != null) {
                current.onReconnect();
            }
            connectCount++;
            // Every connection, first or not, is followed by a login to the address that became
            // active.
            sendLogin(address);
        }

        // Disconnects are only logged and do not notify the callback.
        @Override
        public void onInactive(String address) {
            Logger.debug(TAG, "onInactive = " + address);
        }

        @Override
        public void onError(String s) {
            Logger.debug(TAG, "onError = " + s);
        }

        // Server commands take the same main-thread path as quotes and end in onCommand.
        @Override
        public void onCmd(final String s) {
            Logger.debug(TAG, "onCmd <<-- " + s);
            dataStream.subscribe(new Observer() {
                @Override
                public void onSubscribe(@NonNull Disposable disposable) {

                }

                @Override
                public void onNext(@NonNull Object o) {
                    if (callback != null) {
                        callback.onCommand(s);
                    }
                }

                @Override
                public void onError(@NonNull Throwable throwable) {

                }

                @Override
                public void onComplete() {

                }
            });
        }
    };

    /**
     * 创建客户端
     */
    private void startClient(List<QuotaServer> servers) {
        //noinspection unchecked
        NettyTcpClientStartup startup = new NettyTcpClientStartup(marketDataListener);
        // Any exception while building the server set or starting is printed and swallowed, so the
        // caller does not learn of it.
        try {
            // A HashSet drops servers that QuotaServer's equals and hashCode treat as the same.
            HashSet<QuotaServer> set = new HashSet<>();
            if (ListUtils.isNotEmpty(servers)) {
                set.addAll(servers);
            } else {
                // The fallback is a single server: the host from resources on port 20000.
                set.add(new QuotaServer(App.getContext().getString(R.string.quote_fallback_host), 20000));
            }
            // The current session token is attached before the client starts.
            startup.setToken(UserSession.getInstance().getToken());
            startup.start(set);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onMarketData and onCommand are delivered on the main thread.
     */
    public interface QuotaCallback {
        /**
         * Called directly from onActive, not through dataStream, so it is not moved to the main
         * thread.
         */
        void onReconnect();

        void onMarketData(String marketData);

        void onCommand(String command);
    }

}
