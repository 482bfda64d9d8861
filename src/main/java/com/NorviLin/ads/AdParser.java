/*
 * Turns a server "ad" protocol node into a LinkAd, MessageAd or ProfileAd. Parsing runs in stages:
 * ad type and ttl, tracking token, actor, creative media, caption and action header. Missing-field
 * names from these stages collect in one list, and if any are found it throws
 * AdMalformationException carrying the tracking token. Only then does it read the fields for the
 * action type, check again and build the matching subclass. Structural problems such as a wrong
 * tag or an unknown type raise ProtocolException2 instead.
 */
package com.NorviLin.ads;

import com.NorviLin.core.Clock;
import com.NorviLin.protocol.ProtocolException2;
import com.NorviLin.protocol.ProtocolNode;

import java.util.ArrayList;
import java.util.List;

public class AdParser {
    /**
     * Supplies the current time that turns the ad's relative ttl into an absolute expiration.
     */
    private final Clock clock;

    public static volatile AdParser instance;

    public AdParser(Clock clock) {
        this.clock = clock;
    }

    /**
     * Returns a fully validated ad or throws, and never returns null. Every local below is final,
     * so each branch must assign each one exactly once before the constructors use it, which is
     * why unused link or message fields are set to null explicitly.
     */
    public final StatusAd parse(ProtocolNode adNode) throws AdMalformationException, ProtocolException2 {
        final long expirationServerTimeMillis;
        final int adType;
        final int mediaType;
        final String caption;
        final String ctaText;
        final String actorJid;
        final String creativeMediaId;
        final String creativeMediaMimetype;
        final String creativeMediaUrl;
        final String actorFbId;
        final String actorName;
        final String actorPictureUrl;
        final String actorPictureMimetype;
        final String actorFbDeeplink;
        final String actorFbUrl;
        final String actorIgDeeplink;
        final String actorIgUrl;
        final String trackingToken;
        final long creativeMediaSize;
        final String contactPrefill;
        final String activatedUrl;
        final String linkDomain;
        final String linkTitle;
        final String linkSnippet;
        final String linkImageUrl;
        final String linkImageMimetype;
        StatusAd.StatusAdMedia creativeMedia;
        AdActor adActor;
        // Used when the node has no type attribute, so a missing type counts as sponsored; the
        // variable is reused later for the action type.
        String adTypeStr = "sponsored";
        List<String> malformations = new ArrayList<>();
        // A null node or one with another tag is a protocol error rather than a malformation, so
        // no tracking token is reported.
        if(adNode == null || !"ad".equals(adNode.tag)) {
            throw new ProtocolException2("Invalid adNode from server");
        }
        // Validates adType
        switch (adTypeStr = adNode.getAttribute("type", adTypeStr)) {
            case "sponsored":
                // Only sponsored is accepted, stored as 2; any other value aborts parsing.
                adType = 2;
                break;
            default:
                throw new ProtocolException2("Unexpected adType: "+adTypeStr);
        }

        // Calculates expirationTime
        int ttl = adNode.getIntAttribute("ttl", 600);
        // ttl is in seconds with a default of 600. Example: now 1000000 ms and ttl 600 give
        // 1600000 ms. The product is computed in int before widening, so a ttl above 2147483
        // seconds overflows.
        expirationServerTimeMillis = clock.now() + ttl * 1000;

        // Validates trackingToken
        trackingToken = adNode.getChild("tracking").getContent();

        // Validates adActor
        // ig_deeplink, ig_url and jid may be missing here.
        try {
            ProtocolNode actor = adNode.getChild("actor");
            // Each actor field is checked in turn so that every missing field is recorded, not
            // just the first.
            List<String> actorMalformations = new ArrayList<>();
            if((actorName = actor.getAttribute("name")) == null) {
                actorMalformations.add("actor-name");
            }
            if((actorFbId = actor.getAttribute("fbid")) == null) {
                actorMalformations.add("actor-fbid");
            }
            // A missing picture node records one entry and nulls both picture fields, which must
            // be assigned on this path because they are final.
            ProtocolNode picture = actor.getOptionalChild("picture");
            if(picture == null) {
                actorPictureUrl = null;
                actorPictureMimetype = null;
                actorMalformations.add("actor-picture");
            } else {
                if((actorPictureUrl = picture.getAttribute("url")) == null) {
                    actorMalformations.add("actor-picture-url");
                }
                if((actorPictureMimetype = picture.getAttribute("mimetype")) == null) {
                    actorMalformations.add("actor-picture-mimetype");
                }
            }
            ProtocolNode fbDeeplinkNode = actor.getOptionalChild("fb_deeplink");
            actorFbDeeplink = fbDeeplinkNode != null ? fbDeeplinkNode.getContent() : null;
            if(actorFbDeeplink == null) {
                actorMalformations.add("actor-fb_deeplink");
            }
            ProtocolNode fbUrlNode = actor.getOptionalChild("fb_url");
            actorFbUrl = fbUrlNode != null ? fbUrlNode.getContent() : null;
            if(actorFbUrl == null) {
                actorMalformations.add("actor-fb_url");
            }
            ProtocolNode igDeeplinkNode = actor.getOptionalChild("ig_deeplink");
            actorIgDeeplink = igDeeplinkNode != null ? igDeeplinkNode.getContent() : null;
            ProtocolNode igUrlNode = actor.getOptionalChild("ig_url");
            actorIgUrl = igUrlNode != null ? igUrlNode.getContent() : null;
            // jid is enforced later, and only in the message branch.
            ProtocolNode actorJidNode = actor.getOptionalChild("jid");
            actorJid = actorJidNode != null ? actorJidNode.getContent() : null;
            // The catch just below moves these entries into the shared list and leaves adActor
            // null, so parsing continues to the creative before failing.
            if(actorMalformations.size() > 0) {
                throw new AdMalformationException(null, actorMalformations);
            }
            adActor = new AdActor(
                    actorFbId,
                    actorName,
                    actorJid,
                    actorPictureUrl,
                    actorPictureMimetype,
                    actorFbDeeplink,
                    actorFbUrl,
                    actorIgDeeplink,
                    actorIgUrl
            );
        }
        catch (AdMalformationException e) {
            malformations.addAll(e.malformations);
            adActor = null;
        }

        // Validates adCreativeMedia
        ProtocolNode creative = adNode.getChild("creative");
        try {
            ProtocolNode creativeMediaNode = creative.getChild("media");
            // As with the actor, media field checks accumulate so that all gaps are reported
            // together.
            List<String> creativeMediaMalformations = new ArrayList<>();
            if((creativeMediaId = creativeMediaNode.getAttribute("media_id")) == null) {
                creativeMediaMalformations.add("creative-media-media_id");
            }
            if((creativeMediaUrl = creativeMediaNode.getAttribute("url")) == null) {
                creativeMediaMalformations.add("creative-media-url");
            }
            if((creativeMediaMimetype = creativeMediaNode.getAttribute("mimetype")) == null) {
                creativeMediaMalformations.add("creative-media-mimetype");
            }
            String mediaTypeString = creativeMediaNode.getAttribute("type");
            if(mediaTypeString == null) {
                creativeMediaMalformations.add("creative-media-type");
            }
            // Size defaults to 0 when absent and is never treated as malformed.
            creativeMediaSize = creativeMediaNode.getLongAttribute("size", 0L);
            // 1 = image, 2 = video
            if("image".equals(mediaTypeString)) {
                mediaType = 1;
            } else if("video".equals(mediaTypeString)) {
                mediaType = 2;
            } else {
                // This throws before the malformation list is checked, so a missing type attribute
                // ends as ProtocolException2 and the creative-media-type entry added above is not
                // reported.
                throw new ProtocolException2("Unsupported mediaType: "+mediaTypeString);
            }
            if(creativeMediaMalformations.size() > 0) {
                throw new AdMalformationException(null, creativeMediaMalformations);
            }
            creativeMedia = new StatusAd.StatusAdMedia(mediaType, creativeMediaId, creativeMediaMimetype, creativeMediaUrl, creativeMediaSize);
        }
        catch (AdMalformationException e) {
            malformations.addAll(e.malformations);
            creativeMedia = null;
        }

        // Validates creative.caption
        ProtocolNode captionNode = creative.getOptionalChild("caption");
        // Caption is optional and stays null when its node is absent.
        caption = captionNode != null? captionNode.getContent() : null;


        // Validates action
        ProtocolNode action = adNode.getChild("action");
        // adTypeStr now holds the action type, which selects the subclass below.
        if((adTypeStr = action.getAttribute("type")) == null) {
            malformations.add("action-type");
        }
        ProtocolNode ctaNode = action.getOptionalChild("cta");
        ctaText = ctaNode != null? ctaNode.getContent() : null;
        if(ctaText == null) {
            malformations.add("action-cta");
        }

        // For further parsing, break off here. Parsing below is short-circuit based, so we can be
        // sure if we got e.g. action type "link" all link-specific metadata are available.
        // Validation for that metadata is handled below, in the action type switch.
        if(malformations.size() > 0) {
            // After this check adActor, creativeMedia and adTypeStr are all non-null, because any
            // actor or media failure added entries and a null action type did too.
            throw new AdMalformationException(trackingToken, malformations);
        }

        switch (adTypeStr) {
            case "link":
                ProtocolNode activatedUrlNode = action.getOptionalChild("link_url");
                activatedUrl = activatedUrlNode != null? activatedUrlNode.getContent(): null;
                if(activatedUrl == null) {
                    malformations.add("action-link_url");
                }
                ProtocolNode linkDomainNode = action.getOptionalChild("link_domain");
                linkDomain = linkDomainNode != null? linkDomainNode.getContent(): null;
                if(linkDomain == null) {
                    malformations.add("action-link_domain");
                }
                ProtocolNode linkTitleNode = action.getOptionalChild("link_title");
                linkTitle = linkTitleNode != null? linkTitleNode.getContent(): null;
                if(linkTitleNode == null) {
                    malformations.add("action-link_title");
                }
                ProtocolNode linkImageUrlNode = action.getOptionalChild("link_image_url");
                linkImageUrl = linkImageUrlNode != null? linkImageUrlNode.getContent(): null;
                if(linkImageUrl != null) {
                    // Only check for mimetype being there, if imageUrl is there.
                    ProtocolNode linkImageMimetypeNode = action.getOptionalChild("link_image_mime_type");
                    linkImageMimetype = linkImageMimetypeNode != null? linkImageMimetypeNode.getContent(): null;
                    if(linkImageMimetype == null) {
                        malformations.add("action-link_image_mime_type");
                    }
                } else {
                    linkImageMimetype = null;
                }
                // Snippet is optional and adds no malformation.
                ProtocolNode linkSnippetNode = action.getOptionalChild("link_snippet");
                linkSnippet = linkSnippetNode != null? linkSnippetNode.getContent(): null;
                contactPrefill = null;
                break;
            case "message":
                ProtocolNode contactPrefillNode = action.getOptionalChild("prefill");
                contactPrefill = contactPrefillNode != null? contactPrefillNode.getContent(): null;
                // adActor is non-null here because of the first check; a message ad additionally
                // needs the actor's jid.
                if(adActor.jid == null) {
                    malformations.add("actor-jid");
                }
                activatedUrl = null;
                linkDomain = null;
                linkImageUrl = null;
                linkImageMimetype = null;
                linkTitle = null;
                linkSnippet = null;
                break;
            // Profile ads need nothing beyond the common fields.
            case "profile":
                // Contact-specific
                contactPrefill= null;
                // Link-specific
                activatedUrl = null;
                linkDomain = null;
                linkImageUrl = null;
                linkImageMimetype = null;
                linkTitle = null;
                linkSnippet = null;
                break;
            default:
                throw new ProtocolException2("Unexpected action.type: "+adTypeStr);
        }
        // This second check covers only the fields specific to the action type.
        if(malformations.size() > 0) {
            throw new AdMalformationException(trackingToken, malformations);
        }
        // adTypeStr is unchanged since the first switch, which already rejected other values, so
        // this default is never reached.
        switch(adTypeStr) {
            case "link":
                return new LinkAd(trackingToken, adType, expirationServerTimeMillis, ctaText, caption, adActor, creativeMedia, activatedUrl, linkDomain, linkImageUrl, linkImageMimetype, linkTitle, linkSnippet);
            case "message":
                return new MessageAd(trackingToken, adType, expirationServerTimeMillis, ctaText, caption, adActor, creativeMedia, contactPrefill);
            case "profile":
                return new ProfileAd(trackingToken, adType, expirationServerTimeMillis, ctaText, caption, adActor, creativeMedia);
            default:
                throw new ProtocolException2("Unexpected action.type: "+adTypeStr);
        }
    }
}
