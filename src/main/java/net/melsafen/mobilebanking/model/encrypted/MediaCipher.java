/*
 * Makes an encrypted or decrypted copy of a Media entry through the session held by
 * MobileBankingApplication. The id is copied unchanged, while the card description and card number
 * pass through the session cipher. The wrapped object is only read. A null wrapped entry and any
 * exception both give null.
 */
package net.melsafen.mobilebanking.model.encrypted;

import net.melsafen.log.LogFactory;
import net.melsafen.log.LogFactory.TaggedLogger;
import net.melsafen.mobilebanking.MobileBankingApplication;
import net.melsafen.mobilebanking.model.result.Media;

public class MediaCipher {
    static TaggedLogger log = LogFactory.getInstance().createLogger("MediaWrapper");
    private Media wrapped;

    public MediaCipher(Media wrapped) {
        this.wrapped = wrapped;
    }

    public Media encrypt() {

        Media result = null;

        if (wrapped != null) {
            try {
                Media media = new Media();
                media.setId(wrapped.getId());
                media.setCardDescription(MobileBankingApplication.getSession()
                        .encrypt(wrapped.getCardDescription()));
                media.setCardNumber(MobileBankingApplication.getSession().encrypt(
                        wrapped.getCardNumber()));
                // result is assigned only after both fields have been ciphered, so an exception
                // from either call leaves the return value null.
                result = media;
            } catch (Exception e) {
                e.printStackTrace();
                log.info("encode", e);
            }
        }

        return result;

    }

    /**
     * decrypt walks the same fields in the same order as encrypt, so the two methods must be kept
     * in step for a round trip to give back the original values.
     */
    public Media decrypt() {

        Media result = null;

        if (wrapped != null) {

            try {
                Media media = new Media();
                media.setId(wrapped.getId());
                media.setCardDescription(MobileBankingApplication.getSession()
                        .decrypt(wrapped.getCardDescription()));
                media.setCardNumber(MobileBankingApplication.getSession().decrypt(
                        wrapped.getCardNumber()));
                result = media;
            } catch (Exception e) {
                e.printStackTrace();
                log.error("decrypt", e);
            }
        }

        return result;
    }
}
