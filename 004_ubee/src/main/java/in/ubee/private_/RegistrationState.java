/*
 * States of an ad impression registration, stored in a Bundle as a Serializable.
 */
package in.ubee.private_;

public enum RegistrationState {
  REGISTERED,
  UNREGISTERED,
  REGISTERING,
  FAILURE
}
