package com.hyphenate.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the hosted chat service's SDK (client entry point). There is no chat server here:
 * accounts, contacts, conversations and messages are kept in memory for the life of the process.
 * The application calls init(context, new EMOptions()) once at start-up.
 *
 * Calls of the stand-in's own, which play the server's part (for tests and the start command):
 * - disconnect(int error): the server drops the connection, e.g. with EMError.USER_LOGIN_ANOTHER_DEVICE;
 *   every connection listener gets onDisconnected(error) on the main thread.
 * - chatManager().receiveTextMessage(from, text): another user sends the logged-in user a message.
 * - callManager().receiveIncomingCall(context, from, type): another user calls the logged-in user.
 */
public class EMClient {
    private static final EMClient instance = new EMClient();

    private final Set<String> accounts = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private EMChatManager chatManager = new EMChatManager();
    private EMContactManager contactManager = new EMContactManager();
    private EMGroupManager groupManager = new EMGroupManager();
    private EMCallManager callManager = new EMCallManager();
    private Context context;
    private volatile String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    /**
     * Starts the client with an empty store, as a freshly started process has.
     */
    public void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext();
        accounts.clear();
        connectionListeners.clear();
        currentUser = null;
        chatManager = new EMChatManager();
        contactManager = new EMContactManager();
        groupManager = new EMGroupManager();
        callManager = new EMCallManager();
    }

    Context getContext() {
        return context;
    }

    /**
     * Registers an account; the server refuses a name that is taken.
     */
    public void createAccount(String username, String password) throws HyphenateException {
        if (!accounts.add(username)) {
            throw new HyphenateException("user already exists: " + username);
        }
    }

    /**
     * Logs in without checking the password, and reports onSuccess from a worker thread as the
     * service would; returns once the callback has run.
     */
    public void login(final String username, String password, final EMCallBack callback) {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                currentUser = username;
                callback.onSuccess();
            }
        });
    }

    /**
     * unbindToken is ignored in this stub, which only forgets the current user; the SDK also
     * unbinds the device's push token when it is true.
     */
    public void logout(boolean unbindToken) {
        currentUser = null;
    }

    /**
     * @return the logged-in user's name, or null
     */
    public String getCurrentUser() {
        return currentUser;
    }

    /**
     * Listeners here only hear disconnect(int). onConnected is never called, while the SDK calls
     * it whenever the connection to the server is made.
     */
    public void addConnectionListener(EMConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    /**
     * Stand-in call: the server drops the connection for the given EMError reason.
     */
    public void disconnect(final int error) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onDisconnected(error);
                }
            }
        });
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMCallManager callManager() {
        return callManager;
    }

    /**
     * Runs the task on a worker thread and waits for it, so that callbacks come from another
     * thread as the service's would while the caller still sees them done in order.
     */
    static void runOnWorker(Runnable task) {
        Thread thread = new Thread(task, "EMClient");
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
