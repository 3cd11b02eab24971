package com.tortatix.dfga.sdk.upload;

/**
 * Last link of the chain: the monitor stream's events of type "3" (game login and update
 * checkpoints).
 */
final class TailUploader extends MiddleUploader {

	/**
	 * Same upload path as MiddleUploader, only for type "3".
	 */
	TailUploader(BaseUploader uploader) {
		super(uploader, "3");
	}
}
