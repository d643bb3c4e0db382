package kd.bos.form.spread.event;

import java.util.EventObject;

import kd.bos.form.spread.Spread;
import kd.bos.form.spread.SpreadPostDataInfo;

/**
 * A client event of a Spread: the control as source and the data the client posted.
 */
public class SpreadEvent extends EventObject {
    private final SpreadPostDataInfo postData;

    public SpreadEvent(Spread source, SpreadPostDataInfo postData) {
        super(source);
        this.postData = postData;
    }

    public SpreadPostDataInfo getPostData() {
        return postData;
    }
}
