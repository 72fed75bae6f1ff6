/*
 * Mutable holder of sex, age, height, weight and average step, which the fit service writes to the
 * band and reads back. In the client test, FEMALE, 31, 172, 64, 70 goes out as the bytes 2, 31,
 * 172, 64, 70 and reads back unchanged.
 */
package band.mawi.android.bluetooth.model.fit;

public class FitBodyMetrics {
    private Sex sex;
    private int age;
    private int height;
    private int weight;
    private int avgStep;

    /**
     * Arguments follow the field order. The four ints are not checked, so swapped ones compile
     * silently.
     */
    public FitBodyMetrics(Sex sex, int age, int height, int weight, int avgStep) {
        this.sex = sex;
        this.age = age;
        this.height = height;
        this.weight = weight;
        this.avgStep = avgStep;
    }

    public int getAge() {
        return age;
    }

    public int getAvgStep() {
        return avgStep;
    }

    public int getHeight() {
        return height;
    }

    public Sex getSex() {
        return sex;
    }

    public int getWeight() {
        return weight;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAvgStep(int avgStep) {
        this.avgStep = avgStep;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSex(Sex sex) {
        this.sex = sex;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
