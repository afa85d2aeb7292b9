package in.ubee.private_;

/**
 * Takes the device's movements as samples of its walk (crowdsourcing).
 */
public interface SampleListener {

    void onSample(MovementEvent sample);
}
