/*
 * Holds one of two values, a Left or a Right, and runs code for whichever side is present.
 * doIfLeft and doIfRight return the same object, so both can be chained on one result and only the
 * matching consumer runs.
 */
package com.fenretix.utils.result;

import com.fenretix.utils.function.Consumer;

/**
 * Either a failure (Left) or a value (Right).
 */
public abstract class Either<L, R> {

    /**
     * Private, so only the nested Left and Right can extend Either. This keeps the casts below
     * valid: isLeft true means Left, false means Right.
     */
    private Either() {
    }

    public abstract boolean isLeft();

    public boolean isRight() {
        return !isLeft();
    }

    public Either<L, R> doIfLeft(Consumer<L> consumer) {
        if (isLeft()) {
            consumer.accept(((Left<L, R>) this).getValue());
        }
        return this;
    }

    public Either<L, R> doIfRight(Consumer<R> consumer) {
        if (isRight()) {
            consumer.accept(((Right<L, R>) this).getValue());
        }
        return this;
    }

    public static final class Left<L, R> extends Either<L, R> {
        private final L value;

        public Left(L value) {
            this.value = value;
        }

        public L getValue() {
            return value;
        }

        @Override
        public boolean isLeft() {
            return true;
        }

        @Override
        public String toString() {
            return "Left(" + value + ")";
        }
    }

    public static final class Right<L, R> extends Either<L, R> {
        private final R value;

        public Right(R value) {
            this.value = value;
        }

        public R getValue() {
            return value;
        }

        @Override
        public boolean isLeft() {
            return false;
        }

        @Override
        public String toString() {
            return "Right(" + value + ")";
        }
    }
}
