/*
 * STAND-IN for the NITGEN NBioBSP fingerprint reader library (the native library
 * that wfr.util.biometry.fingerprint.nitgen.Hamster loads through JNA). No real
 * reader is behind it: NBioAPI_Capture makes a synthetic fingerprint image
 * (ridges drawn from a random seed), hands it to the capture callback and keeps a
 * template (FIR) computed from that image, which NBioAPI_GetTextFIRFromHandle
 * returns as text. Only the functions Hamster calls are here, with the structure
 * layouts of Hamster's JNA declarations (64-bit Linux; Java char = wchar_t).
 *
 * Build (Linux):
 *   gcc -shared -fPIC -O2 -o libNBioBSP.so nbiobsp_standin.c -lm
 * and put the directory on jna.library.path (or LD_LIBRARY_PATH). The file name
 * must be the one Hamster asks JNA for ("lib<name>.so").
 *
 * Test hook: if the environment variable NBIOBSP_STANDIN_RESULT holds a number,
 * NBioAPI_Capture returns it instead of capturing (e.g. 513 = user cancel,
 * 515 = capture timeout).
 */
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <wchar.h>

#define NBioAPIERROR_NONE 0
#define NBioAPIERROR_INVALID_HANDLE 1
#define NBioAPIERROR_INVALID_POINTER 2
#define NBioAPIERROR_FUNCTION_FAIL 4
#define NBioAPIERROR_DEVICE_OPEN_FAIL 0x100
#define NBioAPIERROR_DEVICE_ALREADY_OPENED 0x103
#define NBioAPIERROR_DEVICE_NOT_OPENED 0x104

#define IMG_W 248
#define IMG_H 292
#define TPL_LEN 96
#define MAX_FIR 64

typedef struct {
  uint32_t dwQuality;
  char *lpImageBuf;
  void *lpReserved;
} NBioAPI_WINDOW_CALLBACK_PARAM_0;

typedef int (*NBioAPI_WINDOW_CALLBACK_0)(NBioAPI_WINDOW_CALLBACK_PARAM_0 *param, void *user);

typedef struct {
  uint32_t CallBackType;
  NBioAPI_WINDOW_CALLBACK_0 CallBackFunction;
  void *UserCallBackParam;
} NBioAPI_CALLBACK_INFO_0;

typedef struct {
  uint32_t CallBackType;
  void *CallBackFunction;
  void *UserCallBackParam;
} NBioAPI_CALLBACK_INFO_1;

typedef struct {
  wchar_t FPForeColor[3];
  wchar_t FPBackColor[3];
  wchar_t DisableFingerForEnroll[10];
  int32_t Reserved1[4];
  void *Reserved2;
} NBioAPI_WINDOW_OPTION_2;

typedef struct {
  uint32_t Length;
  uint32_t WindowStyle;
  int32_t ParentWnd;
  int32_t FingerWnd;
  NBioAPI_CALLBACK_INFO_0 CaptureCallBackInfo;
  NBioAPI_CALLBACK_INFO_1 FinishCallBackInfo;
  char *CaptionMsg;
  char *CancelMsg;
  NBioAPI_WINDOW_OPTION_2 Option2;
} NBioAPI_WINDOW_OPTION;

typedef struct {
  int32_t IsWideChar;
  char *TextFIR;
} NBioAPI_FIR_TEXTENCODE;

typedef struct {
  int used;
  short purpose;
  unsigned char tpl[TPL_LEN];
  char *text;
} fir_t;

static int g_handle = 0;      /* 0 = not initialised */
static int g_open = 0;
static fir_t g_fir[MAX_FIR + 1];  /* handle i -> g_fir[i], 1..MAX_FIR */
static unsigned g_seq = 0;

static int check(int hDLL) {
  return (g_handle != 0 && hDLL == g_handle) ? NBioAPIERROR_NONE : NBioAPIERROR_INVALID_HANDLE;
}

int NBioAPI_Init(int *phDLL) {
  if (phDLL == NULL) return NBioAPIERROR_INVALID_POINTER;
  if (g_handle == 0) g_handle = 0x4E42;  /* any non-zero value */
  *phDLL = g_handle;
  return NBioAPIERROR_NONE;
}

int NBioAPI_Terminate(int hDLL) {
  int r = check(hDLL);
  if (r) return r;
  for (int i = 1; i <= MAX_FIR; i++) {
    free(g_fir[i].text);
    memset(&g_fir[i], 0, sizeof(fir_t));
  }
  g_open = 0;
  g_handle = 0;
  return NBioAPIERROR_NONE;
}

int NBioAPI_OpenDevice(int hDLL, short nDeviceID) {
  int r = check(hDLL);
  if (r) return r;
  (void) nDeviceID;
  if (g_open) return NBioAPIERROR_DEVICE_ALREADY_OPENED;
  g_open = 1;
  return NBioAPIERROR_NONE;
}

int NBioAPI_CloseDevice(int hDLL, short nDeviceID) {
  int r = check(hDLL);
  if (r) return r;
  (void) nDeviceID;
  if (!g_open) return NBioAPIERROR_DEVICE_NOT_OPENED;
  g_open = 0;
  return NBioAPIERROR_NONE;
}

/* Synthetic finger: concentric-ish ridges around a random core, inside an ellipse.
   Pixels are 1..255 (no zero byte), NUL-terminated, so a char* reader sees it whole. */
static void make_image(unsigned char *img, unsigned seed) {
  srand(seed);
  double cx = IMG_W * (0.4 + 0.2 * rand() / (double) RAND_MAX);
  double cy = IMG_H * (0.4 + 0.2 * rand() / (double) RAND_MAX);
  double period = 7.0 + 3.0 * rand() / (double) RAND_MAX;
  double swirl = 0.5 + rand() / (double) RAND_MAX;
  for (int y = 0; y < IMG_H; y++) {
    for (int x = 0; x < IMG_W; x++) {
      double dx = (x - cx) / (IMG_W * 0.45), dy = (y - cy) / (IMG_H * 0.45);
      unsigned char v = 255;
      if (dx * dx + dy * dy <= 1.0) {
        double r = hypot(x - cx, (y - cy) * 0.8);
        double a = atan2(y - cy, x - cx);
        double s = sin(2 * M_PI * r / period + swirl * a);
        v = (unsigned char) (128 + 110 * s);
      }
      img[y * IMG_W + x] = v ? v : 1;
    }
  }
  img[IMG_W * IMG_H] = 0;
}

/* Template: mean darkness of a 8x12 grid of cells. */
static void make_template(const unsigned char *img, unsigned char *tpl) {
  int cw = IMG_W / 8, ch = IMG_H / 12;
  for (int gy = 0; gy < 12; gy++) {
    for (int gx = 0; gx < 8; gx++) {
      unsigned long sum = 0;
      for (int y = gy * ch; y < (gy + 1) * ch; y++)
        for (int x = gx * cw; x < (gx + 1) * cw; x++) sum += 255 - img[y * IMG_W + x];
      tpl[gy * 8 + gx] = (unsigned char) (sum / (unsigned long) (cw * ch));
    }
  }
}

int NBioAPI_Capture(int hDLL, short nPurpose, int *phFIR, int nTimeout, int *phCancelEvent,
                    NBioAPI_WINDOW_OPTION *pWindowOption) {
  int r = check(hDLL);
  if (r) return r;
  (void) nTimeout;
  (void) phCancelEvent;
  if (!g_open) return NBioAPIERROR_DEVICE_NOT_OPENED;
  if (phFIR == NULL) return NBioAPIERROR_INVALID_POINTER;
  const char *forced = getenv("NBIOBSP_STANDIN_RESULT");
  if (forced != NULL && *forced) return atoi(forced);

  int h = 0;
  for (int i = 1; i <= MAX_FIR; i++) {
    if (!g_fir[i].used) { h = i; break; }
  }
  if (h == 0) return NBioAPIERROR_FUNCTION_FAIL;

  unsigned char *img = malloc(IMG_W * IMG_H + 1);
  if (img == NULL) return NBioAPIERROR_FUNCTION_FAIL;
  make_image(img, (unsigned) time(NULL) * 2654435761u + (++g_seq));

  if (pWindowOption != NULL && pWindowOption->CaptureCallBackInfo.CallBackFunction != NULL) {
    NBioAPI_WINDOW_CALLBACK_PARAM_0 p;
    p.dwQuality = 80;
    p.lpImageBuf = (char *) img;
    p.lpReserved = NULL;
    pWindowOption->CaptureCallBackInfo.CallBackFunction(&p, pWindowOption->CaptureCallBackInfo.UserCallBackParam);
  }

  memset(&g_fir[h], 0, sizeof(fir_t));
  g_fir[h].used = 1;
  g_fir[h].purpose = nPurpose;
  make_template(img, g_fir[h].tpl);
  free(img);
  *phFIR = h;
  return NBioAPIERROR_NONE;
}

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

int NBioAPI_GetTextFIRFromHandle(int hDLL, int hFIR, NBioAPI_FIR_TEXTENCODE *pTextFIR, int bISO19794) {
  int r = check(hDLL);
  if (r) return r;
  (void) bISO19794;
  if (pTextFIR == NULL) return NBioAPIERROR_INVALID_POINTER;
  if (hFIR < 1 || hFIR > MAX_FIR || !g_fir[hFIR].used) return NBioAPIERROR_INVALID_HANDLE;
  fir_t *f = &g_fir[hFIR];
  if (f->text == NULL) {
    unsigned char buf[TPL_LEN + 2];
    buf[0] = 'F';
    buf[1] = (unsigned char) f->purpose;
    memcpy(buf + 2, f->tpl, TPL_LEN);
    int n = TPL_LEN + 2;
    f->text = malloc((n + 2) / 3 * 4 + 1);
    if (f->text == NULL) return NBioAPIERROR_FUNCTION_FAIL;
    int o = 0;
    for (int i = 0; i < n; i += 3) {
      unsigned v = buf[i] << 16 | (i + 1 < n ? buf[i + 1] << 8 : 0) | (i + 2 < n ? buf[i + 2] : 0);
      f->text[o++] = B64[(v >> 18) & 63];
      f->text[o++] = B64[(v >> 12) & 63];
      if (i + 1 < n) f->text[o++] = B64[(v >> 6) & 63];
      if (i + 2 < n) f->text[o++] = B64[v & 63];
    }
    f->text[o] = 0;
  }
  pTextFIR->IsWideChar = 0;
  pTextFIR->TextFIR = f->text;  /* owned by the FIR handle: valid until NBioAPI_FreeFIRHandle */
  return NBioAPIERROR_NONE;
}

int NBioAPI_FreeFIRHandle(int hDLL, int hFIR) {
  int r = check(hDLL);
  if (r) return r;
  if (hFIR == 0) return NBioAPIERROR_NONE;  /* nothing captured */
  if (hFIR < 1 || hFIR > MAX_FIR || !g_fir[hFIR].used) return NBioAPIERROR_INVALID_HANDLE;
  free(g_fir[hFIR].text);
  memset(&g_fir[hFIR], 0, sizeof(fir_t));
  return NBioAPIERROR_NONE;
}
