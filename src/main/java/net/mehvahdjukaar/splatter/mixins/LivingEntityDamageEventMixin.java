/*
 * Hooks the end of vanilla's LivingEntity damage event handler so that each damage event it
 * processes is also passed, with its damage source, to ClientHitFallback.
 */
package net.mehvahdjukaar.splatter.mixins;

import net.mehvahdjukaar.splatter.client.blood.ClientHitFallback;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public class LivingEntityDamageEventMixin {

    @Inject(method = "handleDamageEvent", at = @At("TAIL"))
    private void splatter$guessHit(DamageSource damageSource, CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not a LivingEntity at
        // compile time; at runtime this is the target entity.
        LivingEntity victim = (LivingEntity) (Object) this;
        ClientHitFallback.onVanillaDamageEvent(victim, damageSource);
    }
}
