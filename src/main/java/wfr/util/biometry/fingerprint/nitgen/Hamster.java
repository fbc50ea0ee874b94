/*
 * Captures one fingerprint through a native fingerprint library loaded with JNA and keeps the
 * result as text for the Driver API. capture opens a library handle and then opens the
 * auto-detected device. It runs a capture whose window callback records the image buffer, then
 * converts the captured record handle into text. It then releases the record, the device and the
 * library handle in nested finally blocks, innermost first. The two string fields are the only
 * state shared between capture and the getters, so a getter reflects the latest capture that
 * reached the text step, or the empty string before any.
 */
package wfr.util.biometry.fingerprint.nitgen;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.Union;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.StdCallLibrary;

import unnamed.a;

import wfr.util.biometry.Driver;

public class Hamster extends Driver {
    /**
     * Set only after NBioAPI_Capture succeeds and its handle is converted to text; a capture that
     * throws leaves the previous value in place.
     */
    private String lastFIRText = "";
    /**
     * Written from the capture window callback whenever the native side invokes it during
     * NBioAPI_Capture.
     */
    private String lastFIRImage = "";

    /**
     * JNA binding: the functions are mapped by name onto the native library, and the nested
     * classes mirror its C structures. Each structure's memory layout comes from its FieldOrder
     * annotation, not from the order in which the Java fields are declared.
     */
    private interface NBioBSP extends Library {
        /**
         * The library is loaded when INSTANCE is first touched, which is the first capture call.
         * The int and short constants below are compile-time constants, so reading them does not
         * trigger the load. The library name differs by platform.
         */
        NBioBSP INSTANCE = Native.loadLibrary(
                Platform.isWindows() ? a.a("") : a.a(""),
                NBioBSP.class
        );
        /**
         * Zero means success; each result that capture checks is compared against this.
         */
        int NBioAPIERROR_NONE = 0;
        int NBioAPIERROR_INIT_MAXFINGER = 0X00000064;
        /**
         * Error codes are grouped by base: general from 0x000, device from 0x100, UI from 0x200
         * and search from 0x300. Each code is its base plus an offset, e.g. USER_CANCEL is 0x200 +
         * 1 = 513 and CAPTURE_TIMEOUT is 0x200 + 3 = 515.
         */
        int NBioAPIERROR_BASE_UI = 0X00000200;
        int NBioAPIERROR_USER_CANCEL = (NBioAPIERROR_BASE_UI + 1);
        int NBioAPIERROR_CAPTURE_TIMEOUT = (NBioAPIERROR_BASE_UI + 3);
        int NBioAPIERROR_BASE_NSEARCH = 0X00000300;
        int NBioAPIERROR_BASE_GENERAL = 0X00000000;
        int NBioAPIERROR_INVALID_HANDLE = (NBioAPIERROR_BASE_GENERAL + 1);
        int NBioAPIERROR_INVALID_POINTER = (NBioAPIERROR_BASE_GENERAL + 2);
        int NBioAPIERROR_INVALID_TYPE = (NBioAPIERROR_BASE_GENERAL + 3);
        int NBioAPIERROR_FUNCTION_FAIL = (NBioAPIERROR_BASE_GENERAL + 4);
        int NBioAPIERROR_STRUCTTYPE_NOT_MATCHED = (NBioAPIERROR_BASE_GENERAL + 5);
        int NBioAPIERROR_ALREADY_PROCESSED = (NBioAPIERROR_BASE_GENERAL + 6);
        int NBioAPIERROR_EXTRACTION_OPEN_FAIL = (NBioAPIERROR_BASE_GENERAL + 7);
        int NBioAPIERROR_VERIFICATION_OPEN_FAIL = (NBioAPIERROR_BASE_GENERAL + 8);
        int NBioAPIERROR_DATA_PROCESS_FAIL = (NBioAPIERROR_BASE_GENERAL + 9);
        int NBioAPIERROR_MUST_BE_PROCESSED_DATA = (NBioAPIERROR_BASE_GENERAL + 10);
        int NBioAPIERROR_INTERNAL_CHECKSUM_FAIL = (NBioAPIERROR_BASE_GENERAL + 11);
        int NBioAPIERROR_ENCRYPTED_DATA_ERROR = (NBioAPIERROR_BASE_GENERAL + 12);
        int NBioAPIERROR_USER_BACK = (NBioAPIERROR_BASE_UI + 2);
        /**
         * Initialization-setting codes sit just above INIT_MAXFINGER (0x64 = 100), running from
         * SAMPLESPERFINGER at 101 to SECURITYLEVEL at 105.
         */
        int NBioAPIERROR_INIT_SAMPLESPERFINGER = (NBioAPIERROR_BASE_GENERAL + 101);
        /**
         * Device codes are written as the general base plus 256 and up, which lands in the device
         * range. For example, DEVICE_OPEN_FAIL is 0 + 256 = 0x100, the same value as
         * NBioAPIERROR_BASE_DEVICE, and DEVICE_CONTRAST is 262 = 0x106.
         */
        int NBioAPIERROR_DEVICE_CONTRAST = (NBioAPIERROR_BASE_GENERAL + 262);
        int NBioAPIERROR_DEVICE_BRIGHTNESS = (NBioAPIERROR_BASE_GENERAL + 261);
        int NBioAPIERROR_INVALID_DEVICE_ID = (NBioAPIERROR_BASE_GENERAL + 257);
        int NBioAPIERROR_DEVICE_NOT_OPENED = (NBioAPIERROR_BASE_GENERAL + 260);
        int NBioAPIERROR_DEVICE_OPEN_FAIL = (NBioAPIERROR_BASE_GENERAL + 256);
        int NBioAPIERROR_WRONG_DEVICE_ID = (NBioAPIERROR_BASE_GENERAL + 258);
        int NBioAPIERROR_INIT_ENROLLQUALITY = (NBioAPIERROR_BASE_GENERAL + 102);
        int NBioAPIERROR_INIT_VERIFYQUALITY = (NBioAPIERROR_BASE_GENERAL + 103);
        int NBioAPIERROR_INIT_IDENTIFYQUALITY = (NBioAPIERROR_BASE_GENERAL + 104);
        int NBioAPIERROR_INIT_MAXCANDIDATE = (NBioAPIERROR_BASE_NSEARCH + 1);
        int NBioAPIERROR_NSEARCH_INIT_FAIL = (NBioAPIERROR_BASE_NSEARCH + 3);
        int NBioAPIERROR_NSEARCH_MEM_OVERFLOW = (NBioAPIERROR_BASE_NSEARCH + 4);
        int NBioAPIERROR_NSEARCH_SAVE_DB = (NBioAPIERROR_BASE_NSEARCH + 5);
        int NBioAPIERROR_NSEARCH_LOAD_DB = (NBioAPIERROR_BASE_NSEARCH + 6);
        int NBioAPIERROR_NSEARCH_INVALD_TEMPLATE = (NBioAPIERROR_BASE_NSEARCH + 7);
        int NBioAPIERROR_NSEARCH_OVER_LIMIT = (NBioAPIERROR_BASE_NSEARCH + 8);
        int NBioAPIERROR_NSEARCH_OPEN_FAIL = (NBioAPIERROR_BASE_NSEARCH + 2);
        int NBioAPIERROR_NSEARCH_LICENSE_LOAD = (NBioAPIERROR_BASE_NSEARCH + 10);
        int NBioAPIERROR_NSEARCH_LICENSE_KEY = (NBioAPIERROR_BASE_NSEARCH + 11);
        int NBioAPIERROR_NSEARCH_LICENSE_EXPIRED = (NBioAPIERROR_BASE_NSEARCH + 12);
        int NBioAPIERROR_NSEARCH_DUPLICATED_ID = (NBioAPIERROR_BASE_NSEARCH + 13);
        int NBioAPIERROR_NSEARCH_IDENTIFY_FAIL = (NBioAPIERROR_BASE_NSEARCH + 9);
        int NBioAPIERROR_INIT_SECURITYLEVEL = (NBioAPIERROR_BASE_GENERAL + 105);
        int NBioAPIERROR_DEVICE_GAIN = (NBioAPIERROR_BASE_GENERAL + 263);
        int NBioAPIERROR_DEVICE_ALREADY_OPENED = (NBioAPIERROR_BASE_GENERAL + 259);
        int NBioAPI_FALSE = 0;
        int NBioAPI_TRUE = 1;
        int NBioAPI_MAX_DEVICE = 254;
        int NBioAPI_DEVICE_NAME_FDP02 = 1;
        int NBioAPI_DEVICE_NAME_FDU01 = 2;
        /**
         * 0xFF is 255, one above NBioAPI_MAX_DEVICE; capture passes it to both NBioAPI_OpenDevice
         * and NBioAPI_CloseDevice.
         */
        short NBioAPI_DEVICE_ID_AUTO_DETECT = 0XFF;
        short NBioAPI_FIR_PURPOSE_VERIFY = 1;
        short NBioAPI_FIR_PURPOSE_IDENTIFY = 2;
        short NBioAPI_FIR_PURPOSE_ENROLL = 3;
        short NBioAPI_FIR_PURPOSE_ENROLL_FOR_VERIFICATION_ONLY = 4;
        short NBioAPI_FIR_PURPOSE_ENROLL_FOR_IDENTIFICATION_ONLY = 5;
        short NBioAPI_FIR_PURPOSE_AUDIT = 6;
        short NBioAPI_FIR_PURPOSE_UPDATE = 7;
        /**
         * Values for the Form byte of NBioAPI_INPUT_FIR.
         */
        byte NBioAPI_FIR_FORM_FULLFIR = 3;
        byte NBioAPI_FIR_FORM_HANDLE = 2;
        byte NBioAPI_FIR_FORM_TEXTENCODE = 4;
        short NBioAPI_DEVICE_ID_NONE = 0X00;
        short NBioAPI_DEVICE_ID_FDP02_0 = 0X01;
        short NBioAPI_DEVICE_ID_FDU01_0 = 0X02;
        short NBioAPI_DEVICE_ID_OSU02_0 = 0X03;
        short NBioAPI_DEVICE_ID_FDU11_0 = 0X04;
        short NBioAPI_DEVICE_ID_FSC01_0 = 0X05;
        /**
         * Each of these style values occupies its own bit above 0xFFFF, apart from the small base
         * styles 0, 1 and 2 below. One base style and any of these flags can therefore be added
         * into WindowStyle without overlap.
         */
        int NBioAPI_WINDOW_STYLE_TOPMOST = 0X00020000;
        int NBioAPI_WINDOW_STYLE_NO_FPIMG = 0X00010000;
        int NBioAPI_WINDOW_STYLE_NO_WELCOME = 0X00040000;
        int NBioAPI_WINDOW_STYLE_NO_TOPMOST = 0X00080000;
        short NBioAPI_WINDOW_STYLE_POPUP = 0X00000000;
        short NBioAPI_WINDOW_STYLE_INVISIBLE = 0X00000001;
        short NBioAPI_WINDOW_STYLE_CONTINUOUS = 0X00000002;
        /**
         * Nine levels from 1 to 9, with NORMAL at 5 in the middle.
         */
        int NBioAPI_FIR_SECURITY_LEVEL_LOWEST = 1;
        int NBioAPI_FIR_SECURITY_LEVEL_LOWER = 2;
        int NBioAPI_FIR_SECURITY_LEVEL_LOW = 3;
        int NBioAPI_FIR_SECURITY_LEVEL_BELOW_NORMAL = 4;
        int NBioAPI_FIR_SECURITY_LEVEL_NORMAL = 5;
        int NBioAPI_FIR_SECURITY_LEVEL_ABOVE_NORMAL = 6;
        int NBioAPI_FIR_SECURITY_LEVEL_HIGH = 7;
        int NBioAPI_FIR_SECURITY_LEVEL_HIGHER = 8;
        int NBioAPI_FIR_SECURITY_LEVEL_HIGHEST = 9;

        /**
         * Writes the library handle through phDLL; that int is the first argument to every later
         * call and is released by NBioAPI_Terminate.
         */
        int NBioAPI_Init(IntByReference phDLL);

        int NBioAPI_OpenDevice(int hDLL, short nDeviceID);

        /**
         * On success the record handle is written into phFIR; the window option carries the
         * callbacks invoked while capturing.
         */
        int NBioAPI_Capture(int hDLL, short nPurpose, IntByReference phFIR, int nTimeout,
                            IntByReference phCancelEvent, NBioAPI_WINDOW_OPTION pWindowOption);


        int NBioAPI_Enroll(int hDLL, IntByReference phTemplate, IntByReference phPayloadFIRHandle,
                           NBioAPI_FIR_PAYLOAD pPayload, int nSampleNumber, IntByReference phCancelEvent,
                           NBioAPI_WINDOW_OPTION pWindowOption);

        int NBioAPI_CloseDevice(int hDLL, short nDeviceID);

        int NBioAPI_Terminate(int hDLL);


        /**
         * Fills pTextFIR from a record handle; capture passes false for the last flag.
         */
        int NBioAPI_GetTextFIRFromHandle(int hDLL, int hFIR, NBioAPI_FIR_TEXTENCODE pTextFIR, boolean bISO19794);

        /**
         * capture calls this in a finally block with the handle it obtained, which is still 0 if
         * NBioAPI_Capture failed.
         */
        int NBioAPI_FreeFIRHandle(int hDLL, int hFIR);

        int NBioAPI_NBioBSPToImage(int hDLL, NBioAPI_INPUT_FIR pInputFIR, NBioAPI_EXPORT_AUDIT_DATA pAuditData);

        /**
         * Arrays inside JNA structures are laid out inline and need a fixed length at
         * construction, so Image holds exactly one element.
         */
        @Structure.FieldOrder({"FingerID", "Length", "Image"})
        class NBioAPI_AUDIT_DATA extends Structure {
            public byte FingerID;
            public int Length;
            public NBioAPI_IMAGE_DATA[] Image = new NBioAPI_IMAGE_DATA[1];
        }

        @Structure.FieldOrder({"Length", "FingerNum", "SamplesPerFinger", "ImageWidth", "ImageHeight", "AuditData", "Reserved2"})
        class NBioAPI_EXPORT_AUDIT_DATA extends Structure {
            public int ImageWidth;
            public int Reserved2;
            public int Length;
            public byte FingerNum;
            public NBioAPI_AUDIT_DATA[] AuditData = new NBioAPI_AUDIT_DATA[1];
            public int ImageHeight;
            public byte SamplesPerFinger;
        }

        @Structure.FieldOrder({"FPForeColor", "FPBackColor", "DisableFingerForEnroll", "Reserved1", "Reserved2"})
        class NBioAPI_WINDOW_OPTION_2 extends Structure {
            public int[] Reserved1 = new int[4];
            public char[] FPForeColor = new char[3];
            public char[] FPBackColor = new char[3];
            public Pointer Reserved2;
            public char[] DisableFingerForEnroll = new char[10];
        }

        /**
         * A JNA Union overlays its fields in the same memory, and the field to read or write has
         * to be selected with setType before use.
         */
        class InputFirUnion extends Union {
            public Pointer FIR;
            public Integer FIRinBSP;
            public NBioAPI_FIR_TEXTENCODE TextFIR;
        }

        /**
         * CallBackFunction is a JNA callback, so it is stored in native memory as a function
         * pointer between the type and the user parameter.
         */
        @Structure.FieldOrder({"CallBackType", "CallBackFunction", "UserCallBackParam"})
        class NBioAPI_CALLBACK_INFO_0 extends Structure {
            public NBioAPI_WINDOW_CALLBACK_0 CallBackFunction;
            public int CallBackType;
            public Pointer UserCallBackParam;
        }

        @Structure.FieldOrder({"CallBackType", "CallBackFunction", "UserCallBackParam"})
        class NBioAPI_CALLBACK_INFO_1 extends Structure {
            public NBioAPI_WINDOW_CALLBACK_1 CallBackFunction;
            public int CallBackType;
            public Pointer UserCallBackParam;
        }

        /**
         * String fields in JNA structures map to native char pointers, so lpImageBuf is read as a
         * NUL-terminated byte string when the structure is read.
         */
        @Structure.FieldOrder({"dwQuality", "lpImageBuf", "lpReserved"})
        class NBioAPI_WINDOW_CALLBACK_PARAM_0 extends Structure {
            public String lpImageBuf;
            public int dwQuality;
            public Pointer lpReserved;
        }

        @Structure.FieldOrder({"dwResult", "lpReserved"})
        class NBioAPI_WINDOW_CALLBACK_PARAM_1 extends Structure {
            public int dwResult;
            public Pointer lpReserved;
        }

        /**
         * Passed by reference to NBioAPI_Capture and NBioAPI_Enroll. capture sets only
         * CaptureCallBackInfo, so Length, WindowStyle and the other fields reach the library as
         * zero or null.
         */
        @Structure.FieldOrder({"Length", "WindowStyle", "ParentWnd", "FingerWnd", "CaptureCallBackInfo", "FinishCallBackInfo", "CaptionMsg", "CancelMsg", "Option2"})
        class NBioAPI_WINDOW_OPTION extends Structure {
            public int WindowStyle;
            public NBioAPI_WINDOW_OPTION_2 Option2;
            public int ParentWnd;
            public int Length;
            public int FingerWnd;
            public String CancelMsg;
            public NBioAPI_CALLBACK_INFO_0 CaptureCallBackInfo;
            public NBioAPI_CALLBACK_INFO_1 FinishCallBackInfo;
            public String CaptionMsg;

            public NBioAPI_WINDOW_OPTION() {

            }
        }

        @Structure.FieldOrder({"Length", "Data"})
        class NBioAPI_FIR_PAYLOAD extends Structure {
            public int Length;
            public String Data;
        }

        /**
         * JNA maps a boolean structure field to a 4-byte native int by default; TextFIR receives
         * the encoded record as a native string.
         */
        @Structure.FieldOrder({"IsWideChar", "TextFIR"})
        class NBioAPI_FIR_TEXTENCODE extends Structure {
            public boolean IsWideChar;
            public String TextFIR;
        }

        /**
         * StdCallCallback gives these callbacks the stdcall calling convention on Windows.
         */
        interface NBioAPI_WINDOW_CALLBACK_1 extends StdCallLibrary.StdCallCallback {
            short callback(NBioAPI_WINDOW_CALLBACK_PARAM_1 Param, Pointer UserParam);
        }

        @Structure.FieldOrder({"Form", "InputFir"})
        class NBioAPI_INPUT_FIR extends Structure {
            public byte Form;
            public IntByReference InputFir;
        }

        @Structure.FieldOrder({"Length", "Data"})
        class NBioAPI_IMAGE_DATA extends Structure {
            public int Length;
            public String Data;
        }

        /**
         * Base of the device error range; the device codes above equal it plus 0 to 7.
         */
        int NBioAPIERROR_BASE_DEVICE = 0X00000100;
        interface NBioAPI_WINDOW_CALLBACK_0 extends StdCallLibrary.StdCallCallback {
            int callback(NBioAPI_WINDOW_CALLBACK_PARAM_0 Param, Pointer UserParam);
        }
    }

    /**
     * Nothing to set up: the library loads lazily through NBioBSP.INSTANCE, and every device
     * handle lives only inside capture.
     */
    public Hamster() {

    }

    @Override
    public boolean capture(int mode, int timeout) throws BiometricDriverError {
        // Asks JNA to turn native memory faults into Java errors where the platform supports it,
        // instead of ending the process.
        Native.setProtected(true);

        // The handle written into phDLL is used for every later call and released in the outermost
        // finally.
        IntByReference phDLL = new IntByReference();
        NBioBSP.INSTANCE.NBioAPI_Init(phDLL);
        int hDLL = phDLL.getValue();

        // a zero timeout is handed to the library as -1
        if(timeout == 0) {
            timeout = -1;
        }

        try {
            // Because opening happens inside the try, NBioAPI_Terminate still runs when opening
            // fails and the error below is thrown.
            int ret = NBioBSP.INSTANCE.NBioAPI_OpenDevice(hDLL, NBioBSP.NBioAPI_DEVICE_ID_AUTO_DETECT);

            if(ret != NBioBSP.NBioAPIERROR_NONE) {
                throw new BiometricDriverError(a.a(""));
            }

            try {
                // Declared outside the inner try so the finally can free it; it stays 0 if
                // NBioAPI_Capture fails.
                int hNBioFIR = 0;

                final NBioBSP.NBioAPI_WINDOW_OPTION windowOptions = new NBioBSP.NBioAPI_WINDOW_OPTION();
                try {
                    IntByReference phCapturedFIR = new IntByReference();
                    NBioBSP.NBioAPI_CALLBACK_INFO_0 info;
                    (info = new NBioBSP.NBioAPI_CALLBACK_INFO_0()).UserCallBackParam = null;
                    info.CallBackType = 0;
                    info.CallBackFunction =
                            new NBioBSP.NBioAPI_WINDOW_CALLBACK_0() {
                                @Override
                                public int callback(final NBioBSP.NBioAPI_WINDOW_CALLBACK_PARAM_0 Param,
                                                    final Pointer UserParam) {
                                    // Stores the image buffer string handed to the callback,
                                    // overwriting any earlier value.
                                    lastFIRImage = Param.lpImageBuf;
                                    return 0;
                                }
                            };
                    windowOptions.CaptureCallBackInfo = info;

                    // mode 1 selects an enroll-purpose capture; any other mode, including 0,
                    // captures for audit.
                    short fir_type = NBioBSP.NBioAPI_FIR_PURPOSE_AUDIT;
                    if(mode == 1) {
                        fir_type = NBioBSP.NBioAPI_FIR_PURPOSE_ENROLL;
                    }

                    IntByReference phCancelEvent = new IntByReference();

                    ret = NBioBSP.INSTANCE.NBioAPI_Capture(hDLL, fir_type, phCapturedFIR, timeout, phCancelEvent, windowOptions);

                    // Any nonzero result, such as 515 for a timeout, becomes a
                    // BiometricDriverError whose message includes the numeric code.
                    if(ret != NBioBSP.NBioAPIERROR_NONE) {
                        throw new BiometricDriverError(a.a("").concat(String.valueOf(ret))
                                .concat(a.a("")));
                    }

                    hNBioFIR = phCapturedFIR.getValue();

                    NBioBSP.NBioAPI_FIR_TEXTENCODE szTextFIR = new NBioBSP.NBioAPI_FIR_TEXTENCODE();
                    // Fills szTextFIR from the record handle, and lastFIRText then takes the
                    // TextFIR string it holds.
                    NBioBSP.INSTANCE.NBioAPI_GetTextFIRFromHandle(hDLL, hNBioFIR, szTextFIR, false);

                    lastFIRText = szTextFIR.TextFIR;
                } finally {
                    // Runs whether the capture succeeded or not, and always before the device is
                    // closed.
                    NBioBSP.INSTANCE.NBioAPI_FreeFIRHandle(hDLL, hNBioFIR);
                }

            } finally {
                // Closes with the same auto-detect id used to open. Because this throw happens in
                // a finally, a close failure replaces any exception already leaving the capture
                // block.
                ret = NBioBSP.INSTANCE.NBioAPI_CloseDevice(hDLL, NBioBSP.NBioAPI_DEVICE_ID_AUTO_DETECT);
                if(ret != NBioBSP.NBioAPIERROR_NONE) {
                    throw new BiometricDriverError(a.a(""));
                }
            }
        } finally {
            // Runs on every path, even when opening or closing the device threw, so the handle
            // from NBioAPI_Init is always released.
            NBioBSP.INSTANCE.NBioAPI_Terminate(hDLL);
        }

        // Reached only when every checked step returned NBioAPIERROR_NONE; failures leave by
        // exception, never by false.
        return true;
    }

    @Override
    public String getLastFIRText() {
        // Empty until the first successful capture, and afterwards the text from the latest one.
        return this.lastFIRText;
    }

    @Override
    public String getLastFIRImage() {
        // Returns the empty string on every call, independent of lastFIRImage.
        return "";
    }
}
