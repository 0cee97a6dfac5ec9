package com.rennedor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;
import android.os.Environment;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.molink.john.scopecam.R;
import com.rennedor.AOADevice.Protocol.MuxdHeader;
import com.rennedor.AOADevice.Protocol.TcpHeader;
import com.rennedor.AOADevice.Protocol.UsbCommand;
import com.rennedor.AOADevice.Protocol.VersionHeader;
import com.rennedor.AOADevice.USBHelper;
import com.rennedor.activity.ViewPageActivity;
import com.rennedor.config.PathConfig;
import com.rennedor.nativelibs.StreamSelf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

import static com.rennedor.TestCamera.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 10: a USB camera attached as an accessory when the app starts. Robolectric's UsbManager
 * opens the accessory on a file, so the test is the camera at the far end of that file: it appends
 * its transfers, each padded to the 10 KB that one accessory read returns, and reads the app's
 * replies, which land right after them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UsbCameraTest {
	private static final int TRANSFER = 10 * 1024;
	private static final char CAMERA_PORT = 4000;
	private static final Object TRANSFER_LOCK = new Object();
	private File file;

	/** A USBHelper that keeps what UsbCommand writes: the bytes the app should send. */
	static class Capture extends USBHelper {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();

		Capture(Activity activity) {
			super(activity);
		}

		@Override
		public void writeSyncToUSB(byte[] data, int offset, int length) {
			out.write(data, offset, length);
		}

		byte[] take() {
			byte[] bytes = out.toByteArray();
			out.reset();
			return bytes;
		}
	}

	private void send(byte[] packet) throws IOException {
		synchronized (TRANSFER_LOCK) {
			try (FileOutputStream out = new FileOutputStream(file, true)) {
				out.write(Arrays.copyOf(packet, TRANSFER));
			}
		}
	}

	/**
	 * An append to a file shows page by page, so a read could catch part of a transfer, which a
	 * real accessory never hands out: the app's reads on the same descriptor wait for whole ones.
	 */
	private static void wholeTransfers(ViewPageActivity activity) throws IOException {
		Object helper = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mDataEngine"), "mUsbHelper");
		FileInputStream in = ReflectionHelpers.getField(helper, "mInputStream");
		ReflectionHelpers.setField(helper, "mInputStream", new FileInputStream(in.getFD()) {
			@Override
			public int read(byte[] b) throws IOException {
				synchronized (TRANSFER_LOCK) {
					return super.read(b);
				}
			}
		});
	}

	/** The length bytes the app writes from position at. */
	private byte[] reply(long at, int length) throws Exception {
		await("reply", () -> file.length() >= at + length);
		byte[] bytes = new byte[length];
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			in.seek(at);
			in.readFully(bytes);
		}
		return bytes;
	}

	private byte[] sendAndReply(byte[] packet, int length) throws Exception {
		long at = file.length() + TRANSFER;
		send(packet);
		return reply(at, length);
	}

	private static ByteBuffer tcp(int length, int seq, int flags) {
		ByteBuffer b = ByteBuffer.allocate(length);
		b.putInt(length).putInt(6).putChar(CAMERA_PORT).putChar(TcpHeader.TCP_PORT).putInt(seq).putInt(0)
				.put((byte) 0x50).put((byte) flags).putShort((short) 0x2000).putShort((short) 0).putShort((short) 0);
		return b;
	}

	/** A frame of the given type; data longer than one transfer goes on in the next ones. */
	private void sendFrame(int seq, int type, int msg, byte[] data) throws IOException {
		int first = Math.min(data.length, TRANSFER - 48);
		send(tcp(48 + first, seq, 0x10).putInt(66).putInt(type).putInt(0).putInt(msg).putInt(data.length)
				.put(data, 0, first).array());
		for (int pos = first; pos < data.length; pos += TRANSFER - 28) {
			int n = Math.min(data.length - pos, TRANSFER - 28);
			send(tcp(28 + n, seq, 0x10).put(data, pos, n).array());
		}
	}

	private static TcpHeader header(byte[] packet) {
		TcpHeader th = new TcpHeader();
		th.build(packet, 8);
		return th;
	}

	private UsbAccessory attach() {
		file = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").toFile(), "usb-accessory-file");
		file.delete();
		UsbManager usb = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
		UsbAccessory camera = new UsbAccessory("Maker", "Scope", "camera", "1.0", "", "0001");
		shadowOf(usb).setAttachedUsbAccessory(camera);
		shadowOf(usb).grantPermission(camera);
		return camera;
	}

	@Test
	public void usbCameraSession() throws Exception {
		System.setProperty(TestCamera.FRAMES, new File("no-wifi-camera").getAbsolutePath());
		UsbAccessory camera = attach();

		ActivityController<ViewPageActivity> controller = Robolectric.buildActivity(ViewPageActivity.class).setup();
		ViewPageActivity activity = controller.get();
		wholeTransfers(activity);
		Capture capture = new Capture(activity);
		UsbCommand expected = new UsbCommand(capture);

		// the version handshake is echoed
		byte[] version = ByteBuffer.allocate(20).putInt(20).putInt(0).putInt(1).putInt(0).putInt(0).array();
		byte[] answer = sendAndReply(version, 20);
		MuxdHeader mh = new MuxdHeader();
		mh.build(version, 0);
		VersionHeader vh = new VersionHeader();
		vh.build(version, 8);
		expected.sendUsbMuxd(mh, vh);
		assertArrayEquals(capture.take(), answer);

		// a TCP connect gets SYN|ACK, then the request for the resolution list
		byte[] syn = tcp(28, 100, 0x02).array();
		answer = sendAndReply(syn, 28 + 48);
		mh.build(syn, 0);
		expected.sendTcpReply(mh, header(syn), (char) (TcpHeader.TH_SYN | TcpHeader.TH_ACK));
		expected.sendGetResolution(header(syn));
		assertArrayEquals(capture.take(), answer);

		// the camera's pictures reach the preview
		byte[] jpeg = TestCamera.jpeg(TestCamera.frame(320, 240, 0));
		sendFrame(101, 104, 0, jpeg);
		await("USB picture in the stream", () -> StreamSelf.mVideoWidth == 320 && StreamSelf.mVideoHeight == 240);

		// the resolution list (640*480@30, 1280*720@25) fills the popup
		byte[] list = { 2, (byte) 0x80, 0x02, (byte) 0xE0, 0x01, 30, 0x00, 0x05, (byte) 0xD0, 0x02, 25 };
		sendFrame(102, 106, 0, list);
		await("popup", () -> {
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return popup != null && popup.isShowing() && ((ListView) popup.getContentView()).getCount() == 2;
		});
		ListView sizes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("1280*720", sizes.getAdapter().getItem(1));

		// a pick sends the size
		long at = file.length();
		sizes.performItemClick(null, 1, 1);
		answer = reply(at, 56);
		// answering the camera's last packet, the list
		expected.sendSetResolution(header(tcp(28, 102, 0x10).array()), 1280, 720);
		assertArrayEquals(capture.take(), answer);

		// the camera's photo key takes a photo of its next picture
		sendFrame(103, 107, 1, new byte[0]);
		TestCamera.run(300);
		sendFrame(104, 104, 0, jpeg);
		File photos = new File(Environment.getExternalStorageDirectory(), "DCIM/Photos");
		await("photo", () -> PathConfig.getImagesList(photos).size() == 1);
		TestCamera.run(300);
		assertEquals(320, BitmapFactory.decodeFile(PathConfig.getImagesList(photos).get(0)).getWidth());

		// the settings page knows the link: it lists the fixed sizes
		activity.findViewById(R.id.tv_item_three).performClick();
		assertEquals(5, ((Spinner) activity.findViewById(R.id.spin_resolution)).getCount());

		// a detach ends the screen
		activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_ACCESSORY_DETACHED).putExtra(UsbManager.EXTRA_ACCESSORY, camera));
		TestCamera.run(100);
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
	}

	/** A read hands on the bytes it read, and none at the end of the stream or when it fails. */
	@Test
	public void readGivesOnlyTheBytesRead() throws Exception {
		attach();
		USBHelper helper = new USBHelper(Robolectric.buildActivity(Activity.class).setup().get());
		helper.requestPermission();
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		assertArrayEquals(new byte[] { 1, 2, 3 }, helper.readSyncFromUSB());
		assertEquals(0, helper.readSyncFromUSB().length);
		((ParcelFileDescriptor) ReflectionHelpers.getField(helper, "mFileDescriptor")).close();
		assertEquals(0, helper.readSyncFromUSB().length);
		helper.release();
	}
}
