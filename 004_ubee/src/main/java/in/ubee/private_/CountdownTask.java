package in.ubee.private_;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helper used to keep track of the number of pending call backs and 
 * signal a given trigger when reach to zero.
 * 
 */
public abstract class CountdownTask {
  private AtomicInteger pending;
  
  protected abstract void onFinished();
  
  public void countDown() {
    // setCount() must run first. onFinished() fires once, when the count reaches exactly 0. With a
    // count of 0 it never fires.
    if (pending.decrementAndGet() == 0) {
      onFinished();
    }
  }
  
  public void setCount(int count) {
    pending = new AtomicInteger(count);
  }
}
