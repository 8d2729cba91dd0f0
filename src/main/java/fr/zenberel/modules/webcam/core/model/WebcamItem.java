package fr.zenberel.modules.webcam.core.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import fr.zenberel.modules.common.model.item.Webcam;

import java.io.Serializable;

/**
 * A webcam as the webcam module serves it: read as it is, without the "type" that picks a class for other items.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class WebcamItem extends Webcam implements Serializable {
}
