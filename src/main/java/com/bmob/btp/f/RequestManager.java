/*
 * Keeps one process-wide registry of pending protocol commands and hands out their serials. Each
 * create method draws a fresh serial, builds the matching command with the stored Context and
 * registers it. Response handlers then look commands up by serial and type, by handshake stage, or
 * by the upload or download data attached to them, and drop them with removeCommand. The registry
 * methods lock the instance, so list reads and writes do not interleave.
 */
package com.bmob.btp.f;

import android.content.Context;

import com.bmob.btp.callback.CommonListener;
import com.bmob.btp.callback.DownloadListener;
import com.bmob.btp.callback.ShakeHandListener;
import com.bmob.btp.callback.UploadListener;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.e.a.DownloadHandshake;
import com.bmob.btp.e.a.EventRecord;
import com.bmob.btp.e.a.EventDetail;
import com.bmob.btp.e.a.HandshakeResult;
import com.bmob.net.socket.Connection;

import java.util.ArrayList;
import java.util.List;

public final class RequestManager {
    private static volatile RequestManager instance = null;

    /**
     * Insertion order matters: every find method scans from the front and returns the first match,
     * so the oldest matching command wins.
     */
    private final List<BaseRequest> commands = new ArrayList<BaseRequest>();

    private Context context;

    private static Object lock = new Object();

    public static int serialCounter = 0;

    /** 下一个请求序号，各线程取得的序号互不相同 */
    public static synchronized int nextSerial() {
        // Pre-increment, so the first serial handed out is 1; after Integer.MAX_VALUE it wraps to
        // Integer.MIN_VALUE.
        return ++serialCounter;
    }

    public static RequestManager getInstance(Context appContext) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new RequestManager();
                }
                // Context is set only while the instance is seen as null, so later calls with
                // another Context still get the first one.
                instance.context = appContext;
            }
        }
        return instance;
    }

    /**
     * Duplicates are not checked; the same object is returned so the create methods can register
     * and return in one step.
     */
    public final synchronized BaseRequest addCommand(BaseRequest info) {
        synchronized (commands) {
            commands.add(info);
        }
        return info;
    }

    public final synchronized void removeCommand(int serial, CommandType commandType) {
        BaseRequest command = findCommand(serial, commandType);
        // Only the first match is removed; with no match findCommand gives null, and
        // ArrayList.remove(null) leaves the list unchanged unless a null entry was added.
        commands.remove(command);
    }


    public final synchronized BaseRequest findCommand(int serial, CommandType commandType) {
        BaseRequest result = null;
        if (commands.size() > 0) {
            for (int i = 0, cnt = commands.size(); i < cnt; i++) {
                BaseRequest command = commands.get(i);
                // Both the int serial and the type must match; null is returned when nothing does.
                if ((command.getSerial() == serial) && (command.getType() == commandType)) {
                    result = command;
                    break;
                }
            }

        }
        return result;
    }

    public final synchronized BaseRequest findShakeHandOne() {
        BaseRequest result = null;
        if (commands.size() > 0) {
            for (int i = 0, cnt = commands.size(); i < cnt; i++) {
                BaseRequest command = commands.get(i);
                // The serial is ignored: the earliest registered first-stage handshake is
                // returned.
                if (command.getType() == CommandType.ShakeHands_One) {
                    result = command;
                    break;
                }
            }
        }
        return result;
    }

    public final synchronized BaseRequest findShakeHandTwo() {
        BaseRequest result = null;
        if (commands.size() > 0) {
            for (int i = 0, cnt = commands.size(); i < cnt; i++) {
                BaseRequest command = commands.get(i);
                if (command.getType() == CommandType.ShakeHands_Two) {
                    result = command;
                    break;
                }
            }
        }
        return result;
    }

    public final synchronized BaseRequest findUpload(String filePath, long fileSize) {
        BaseRequest result = null;
        if (commands.size() > 0) {
            for (int i = 0, cnt = commands.size(); i < cnt; i++) {
                BaseRequest command = commands.get(i);
                if (command.getType() == CommandType.UpLoad) {
                    // The fully qualified name is needed because the command class that
                    // createUpload builds in this package is also called UploadRequest; this is
                    // the data object attached to it.
                    com.bmob.btp.e.a.UploadRequest info = (com.bmob.btp.e.a.UploadRequest) command.getData();
                    // Commands with no data attached yet are skipped; filePath must not be null,
                    // since equals is called on it.
                    if (info != null) {
                        if ((filePath.equals(info.getFilePath())) && (fileSize == info.getFileSize())) {
                            result = command;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    public final synchronized BaseRequest findDownload(String fileName) {
        BaseRequest result = null;
        if (commands.size() > 0) {
            for (int i = 0, size = commands.size(); i < size; i++) {
                BaseRequest command = commands.get(i);
                if (command.getType() == CommandType.Download) {
                    // Data on a Download command is expected to be a DownloadHandshake; any other
                    // type throws ClassCastException here.
                    DownloadHandshake info = (DownloadHandshake) command.getData();
                    if (info != null) {
                        if (fileName.equals(info.getFileName())) {
                            result = command;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Only registers the command; sending its payload is left to the caller.
     */
    public final BaseRequest createShakeHandOne(ShakeHandListener commandListener) {
        BaseRequest request = new ShakeHandOneCommand(context, nextSerial(), commandListener);
        return addCommand(request);
    }

    public final BaseRequest createShakeHandTwo(HandshakeResult info, ShakeHandListener commandListener) {
        BaseRequest request = new ShakeHandTwoCommand(context, nextSerial(), info, commandListener);
        return addCommand(request);
    }

    public final BaseRequest createUpload(String uploadFileName, UploadListener commandListener) {
        BaseRequest request = new UploadRequest(context, nextSerial(), uploadFileName, commandListener);
        return addCommand(request);
    }

    public final BaseRequest createDownload(String downloadFileName, DownloadListener commandListener) {
        BaseRequest request = new DownloadRequest(context, nextSerial(), downloadFileName, commandListener);
        return addCommand(request);
    }

    public final BaseRequest createAddressTracker() {
        BaseRequest request = new AddressTrackerCommand(context, nextSerial());
        return addCommand(request);
    }

    public final BaseRequest createCommonBusiData(CommonListener commandListener) {
        BaseRequest request = new CommonBusiDataCommand(nextSerial(), commandListener);
        return addCommand(request);
    }

    public final void sendReport(Connection connection, EventRecord batch, List<EventDetail> details,
                                 CommonListener commandListener) {
        // With no open connection nothing happens: no serial is drawn and no command is
        // registered. Otherwise the report stays registered after writing, until removeCommand
        // drops it.
        if (connection != null && connection.isOpen()) {
            BaseRequest reportRequest = addCommand(new EventReportRequest(nextSerial(), batch, details, commandListener));
            connection.write(reportRequest.buildPayload());
        }
    }
}
