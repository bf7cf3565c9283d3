/*
 * Routes messages in-process by integer address. A receiver registers under a nonzero ID. postMsg
 * finds the receiver for a message's receiver address and calls onReceive at once, on the caller's
 * thread. PMessager is a receiver that can also send: register(PMessager) links it to this office,
 * and each of its sends stamps its own address as the sender. postMsg throws when no receiver
 * matches, while tryPostMsg returns false instead.
 */
package com.elrilia.magicwidget.core.utils;

import android.util.SparseArray;

/**
 * 
 * <br>
 * 类描述:
 * 
 * <br>
 * 功能详细描述: PostOffice有点类似于Android提供的广播功能
 * 
 */
public final class PostOffice {

	/**
	 * Address 0 is reserved to mean no sender, and both PMessager and register reject it.
	 */
	public static final int ANONYMOUS_ADDRESS_ID = 0;

	public static class PMessage {

		public int mWhat;

		public Object mExtra;

		/**
		 * Stays 0 unless the message is sent through a PMessager, so messages posted straight to
		 * the office report sender 0.
		 */
		private int mSenderAddressId = ANONYMOUS_ADDRESS_ID; // 默认是匿名发送者

		/**
		 * Set only by the constructor, so a message's destination is fixed at creation.
		 */
		private int mReceiverAddressId;

		public PMessage(int receiverAddressId) {
			this.mReceiverAddressId = receiverAddressId;
		}

		public int getSenderAddressId() {
			return mSenderAddressId;
		}

	}

	/**
	 * 
	 * <br>
	 * 类描述:必须先注册到PostOffice才能收发消息 <br>
	 * 功能详细描述:
	 * 
	 */
	public static class PMessager implements IReceiver {

		/**
		 * Null until register(PMessager) runs. Until then, both send methods throw.
		 */
		private PostOffice mPostOffice;

		private final int mAddressId; // PMessager 地址id 独自处理。

		public PMessager(int addressId) {
			if (addressId == ANONYMOUS_ADDRESS_ID) {
				throw new IllegalArgumentException(
						"you can't you a addressId value of PostOffice.ANONYMOUS_ADDRESS_ID");
			}
			mAddressId = addressId;
		}

		@Override
		public void onReceive(PMessage msg) {

		}

		/**
		 * 
		 * 功能简述:发送消息
		 * 功能详细描述:
		 * 注意:
		 * @param msg
		 */
		public final void sendMsg(PMessage msg) {
			if (mPostOffice == null) {
				throw new IllegalArgumentException(
						"PMessager should be registered in PostOffice first in order to send and receive msg");
			}
			// The sender is overwritten on every send, so a reused PMessage carries the address of
			// whichever messager sent it last.
			msg.mSenderAddressId = mAddressId;
			mPostOffice.postMsg(msg);
		}

		/**
		 * 
		 * 功能简述: 尝试发送
		 * 功能详细描述:
		 * 注意:
		 * @param msg 消息
		 */
		public final boolean trySendMsg(PMessage msg) {
			if (mPostOffice == null) {
				throw new IllegalArgumentException(
						"PMessager should be registered in PostOffice first in order to send and receive msg");
			}
			msg.mSenderAddressId = mAddressId;
			return mPostOffice.tryPostMsg(msg);
		}

	}

	/**
	 * 
	 * <br>
	 * 类描述:接受
	 * <br>
	 * 功能详细描述:
	 * 
	 */
	public static interface IReceiver {
		/**
		 * 
		 * 功能简述:接收者
		 * 功能详细描述:
		 * 注意:
		 * @param msg
		 */
		public void onReceive(PMessage msg);
	}

	/**
	 * Holds at most one receiver per address.
	 */
	private final SparseArray<IReceiver> mIReceives; // PostOffice的作用是让PMessage能找到对应的PMessager处理消息

	public PostOffice() {
		mIReceives = new SparseArray<IReceiver>();
	}

	/**
	 * 
	 * 功能简述: 发送消息
	 * 功能详细描述:
	 * 注意:
	 * @param msg
	 */
	public synchronized void postMsg(PMessage msg) {
		IReceiver iReceive = mIReceives.get(msg.mReceiverAddressId);
		if (iReceive == null) {
			throw new IllegalStateException("there is no receiver match the"
					+ " mReceiverAddressId in PMessage, did you forget to set the"
					+ " mReceiverAddressId or you set it a wrong value?");
		}

		// The receiver runs while the office lock is held. A post from inside onReceive on the
		// same thread re-enters the lock, while posts from other threads wait until it returns.
		iReceive.onReceive(msg);
	}

	public synchronized boolean tryPostMsg(PMessage msg) {
		boolean isSuccess = false;
		IReceiver iReceive = mIReceives.get(msg.mReceiverAddressId);
		if (iReceive != null) {
			iReceive.onReceive(msg);
			isSuccess = true;
		}
		return isSuccess;
	}

	public synchronized void register(int addressId, IReceiver receiver) {
		if (receiver == null) {
			throw new NullPointerException("registerPMessager(PMessager): pMessager can't be null");
		}

		if (addressId == ANONYMOUS_ADDRESS_ID) {
			throw new IllegalArgumentException(
					"you can't you a addressId value of PostOffice.ANONYMOUS_ADDRESS_ID");
		}

		// A taken address throws instead of replacing the receiver already there.
		if (mIReceives.get(addressId) != null) {
			throw new IllegalStateException(
					"PostOffice.register(int, IReceiver): receiver had be registered before, "
							+ "do you forget to unregister it？");
		}

		mIReceives.put(addressId, receiver);
	}

	public synchronized void unRegister(int addressId) {
		// Deleting an address that was never registered does nothing.
		mIReceives.delete(addressId);
	}

	/**
	 * 注册
	 * @param pMessager
	 */
	public synchronized void register(PMessager pMessager) {
		// The link is set first so that, once registered, the messager's sends route through this
		// office.
		pMessager.mPostOffice = this;
		this.register(pMessager.mAddressId, pMessager);
	}

	/**
	 * PMessager注销
	 * @param pMessager
	 */
	public synchronized void unRegister(PMessager pMessager) {
		if (pMessager != null) {
			this.unRegister(pMessager.mAddressId);
		}
	}
}
